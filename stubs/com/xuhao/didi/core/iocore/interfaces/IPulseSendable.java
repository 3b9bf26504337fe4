// Stand-in for OkSocket (com.xuhao.didi, not served by a registry): what the project calls.
package com.xuhao.didi.core.iocore.interfaces;

/** A heartbeat message. */
public interface IPulseSendable extends ISendable {
}
