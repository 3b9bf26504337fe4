// Stand-in for OkSocket (com.xuhao.didi, not served by a registry): what the project calls.
package com.xuhao.didi.core.pojo;

/** One frame read from the peer: the 4-byte length header and the body. */
public class OriginalData {
    private final byte[] headBytes;
    private final byte[] bodyBytes;

    public OriginalData(byte[] headBytes, byte[] bodyBytes) {
        this.headBytes = headBytes;
        this.bodyBytes = bodyBytes;
    }

    public byte[] getHeadBytes() {
        return headBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
