package com.talvonia.device.analysize.entity;

/**
 * A refractometer's reading of the 右 eye.
 */
public class OrEyes {
}
