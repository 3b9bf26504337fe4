package com.talvonia.device.tcp;

import com.google.gson.Gson;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.talvonia.common.util.LogUtils;
import com.talvonia.device.tcp.model.Student;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.common.entity.LoginResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TCP servers the Weilun and Suowei refractometers connect to, and the HTTP server, on this
 * device's address.
 */
public class TCPCenter {
    private static final TCPCenter INSTANCE = new TCPCenter();
    private ServerSocket weilunServer;
    private ServerSocket suoweiServer;
    private AsyncHttpServer asyncHttpServer;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile DataListener dataListener;

    /**
     * What the screen measuring with a machine takes: the text the machine sends.
     */
    public interface DataListener {
        void onData(String data);
    }

    public static TCPCenter getInstance() {
        return INSTANCE;
    }

    /**
     * null: what the machines send is only logged.
     */
    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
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

    /**
     * This device's IPv4 address on the network, else the loopback address; never null.
     */
    public String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (ni.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.d("getLocalIp " + e);
        }
        return "127.0.0.1";
    }

    public synchronized void startWeilunServer(String ip, int port) {
        if (weilunServer == null) {
            weilunServer = startServer(ip, port);
        }
    }

    public synchronized void startSuoweiSocketServer(String ip, int port) {
        if (suoweiServer == null) {
            suoweiServer = startServer(ip, port);
        }
    }

    private ServerSocket startServer(String ip, int port) {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(ip, port));
            new Thread(() -> accept(server), "tcp-server-" + port).start();
            LogUtils.d("tcp server on " + ip + ":" + port);
            return server;
        } catch (IOException e) {
            LogUtils.d("tcp server " + ip + ":" + port + " " + e);
            return null;
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                new Thread(() -> read(socket), "tcp-client").start();
            } catch (IOException e) {
                LogUtils.d("tcp server closed " + e);
            }
        }
    }

    /**
     * Takes what a machine sends, a line at a time, until it hangs up.
     */
    private void read(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                onData(line);
            }
        } catch (IOException e) {
            LogUtils.d("tcp client " + e);
        }
        clients.remove(socket);
    }

    /**
     * Data of a TCP machine, or of a bluetooth box, which is taken the same way: logged, and handed
     * to the listener.
     */
    public void onData(String data) {
        LogUtils.d("tcp data: " + data);
        DataListener listener = dataListener;
        if (listener != null) {
            listener.onData(data);
        }
    }

    /**
     * The HTTP server on port, started at the first call.
     */
    public synchronized AsyncHttpServer getAsyncHttpServer(int port) {
        if (asyncHttpServer == null) {
            asyncHttpServer = new AsyncHttpServer();
            asyncHttpServer.listen(AsyncServer.getDefault(), port);
        }
        return asyncHttpServer;
    }

    /**
     * The heartbeat to the connected machines: the logged-in user, as a Student line.
     */
    public void writeToServer() {
        LoginResponse.DataBean user = DataCenter.getInstance().getUserData();
        Student student = user == null ? new Student()
                : new Student(user.getUser().getUsername(), String.valueOf(user.getUser().getId()));
        write((new Gson().toJson(student) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends bytes to every connected machine.
     */
    public void write(byte[] bytes) {
        for (Socket socket : clients) {
            try {
                socket.getOutputStream().write(bytes);
                socket.getOutputStream().flush();
            } catch (IOException e) {
                clients.remove(socket);
            }
        }
    }
}
