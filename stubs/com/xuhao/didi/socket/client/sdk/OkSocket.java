// Stand-in for OkSocket (com.xuhao.didi, not served by a registry): what the project calls.
// A plain TCP client: frames are a 4-byte big-endian body length, then the body.
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkSocket {
    private static final int CONNECT_TIMEOUT = 3000;

    public static IConnectionManager open(ConnectionInfo info) {
        return new Connection(info);
    }

    private static class Connection implements IConnectionManager {
        private final ConnectionInfo info;
        private final List<ISocketActionListener> listeners = new CopyOnWriteArrayList<>();
        /** Writes leave the caller's thread, as the UI thread may not touch the network. */
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private volatile Socket socket;
        private volatile boolean manual;

        Connection(ConnectionInfo info) {
            this.info = info;
        }

        @Override
        public boolean isConnect() {
            Socket s = socket;
            return s != null && s.isConnected() && !s.isClosed();
        }

        @Override
        public void connect() {
            if (isConnect()) {
                return;
            }
            manual = false;
            new Thread(this::run, "oksocket-" + info.getIp()).start();
        }

        private void run() {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT);
                socket = s;
            } catch (IOException e) {
                for (ISocketActionListener l : listeners) {
                    l.onSocketConnectionFailed(info, "action_connection_failed", e);
                }
                return;
            }
            for (ISocketActionListener l : listeners) {
                l.onSocketConnectionSuccess(info, "action_connection_success");
            }
            Exception end;
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] head = new byte[4];
                    in.readFully(head);
                    byte[] body = new byte[ByteBuffer.wrap(head).getInt()];
                    in.readFully(body);
                    for (ISocketActionListener l : listeners) {
                        l.onSocketReadResponse(info, "action_read_response", new OriginalData(head, body));
                    }
                }
            } catch (IOException e) {
                end = manual ? new IOException("manually disconnected") : e;
            }
            close();
            for (ISocketActionListener l : listeners) {
                l.onSocketDisconnection(info, "action_disconnection", end);
            }
        }

        private void close() {
            try {
                Socket s = socket;
                if (s != null) {
                    s.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void disconnect() {
            manual = true;
            close();
        }

        @Override
        public IConnectionManager send(ISendable sendable) {
            Socket s = socket;
            if (!isConnect()) {
                return this;
            }
            byte[] bytes = sendable.parse();
            writer.execute(() -> {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(bytes);
                    out.flush();
                    for (ISocketActionListener l : listeners) {
                        l.onSocketWriteResponse(info, "action_write_response", sendable);
                    }
                } catch (IOException e) {
                    close();
                }
            });
            return this;
        }

        @Override
        public IConnectionManager registerReceiver(ISocketActionListener listener) {
            listeners.add(listener);
            return this;
        }
    }
}
