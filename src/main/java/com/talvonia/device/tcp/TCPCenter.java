package com.talvonia.device.tcp;

import java.net.ServerSocket;

/**
 * The TCP servers the Weilun and Suowei refractometers connect to.
 */
public class TCPCenter {
    private static final TCPCenter INSTANCE = new TCPCenter();
    private ServerSocket weilunServer;
    private ServerSocket suoweiServer;

    public static TCPCenter getInstance() {
        return INSTANCE;
    }

    /**
     * null while not started.
     */
    public ServerSocket getWeilunServer() {
        return weilunServer;
    }

    public ServerSocket getSuoweiServer() {
        return suoweiServer;
    }
}
