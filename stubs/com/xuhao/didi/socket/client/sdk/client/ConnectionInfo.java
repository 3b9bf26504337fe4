// Stand-in for OkSocket (com.xuhao.didi, not served by a registry): what the project calls.
package com.xuhao.didi.socket.client.sdk.client;

/** The peer's address and port. */
public class ConnectionInfo {
    private final String ip;
    private final int port;

    public ConnectionInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
