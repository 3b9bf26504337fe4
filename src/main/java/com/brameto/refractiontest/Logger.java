/*
 * Debug log output of Refraction and the RefractionTriple helpers: the same as AppLog.log.
 */
package com.brameto.refractiontest;

class Logger extends AppLog {
}
