// Stand-in for OkSocket (com.xuhao.didi, not served by a registry): what the project calls.
package com.xuhao.didi.core.iocore.interfaces;

import java.io.Serializable;

/** Something that can be written to the socket: parse() gives the bytes as they go on the wire. */
public interface ISendable extends Serializable {
    byte[] parse();
}
