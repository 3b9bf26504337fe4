// Stand-in for OkSocket (com.xuhao.didi, not served by a registry): what the project calls.
// A plain TCP client: frames are a 4-byte big-endian body length, then the body. As the library
// does, open() gives the same manager again for the same address, a receiver is registered once
// until unregistered, and connect() does nothing while a connection is made or held.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain TCP client whose events fire straight from its reader and writer threads. Unlike
 * OkSocket, whose default reconnection manager tries again after a failed or dropped connection
 * that was not closed by hand, nothing here ever reconnects. After a failure or a drop, the caller
 * must call connect() again.
 */
public class OkSocket {
    private static final int CONNECT_TIMEOUT = 3000;
    private static final Map<String, IConnectionManager> managers = new ConcurrentHashMap<>();

    public static IConnectionManager open(ConnectionInfo info) {
        return managers.computeIfAbsent(info.getIp() + ":" + info.getPort(), key -> new Connection(info));
    }

    private static class Connection implements IConnectionManager {
        private final ConnectionInfo info;
        private final CopyOnWriteArrayList<ISocketActionListener> listeners = new CopyOnWriteArrayList<>();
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

        /** The socket is kept from the start of the attempt, so that disconnect also stops it. */
        @Override
        public synchronized void connect() {
            Socket s = socket;
            if (s != null && !s.isClosed()) {
                return;
            }
            manual = false;
            Socket next = new Socket();
            socket = next;
            new Thread(() -> run(next), "oksocket-" + info.getIp()).start();
        }

        private void run(Socket s) {
            try {
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT);
            } catch (IOException e) {
                close(s);
                if (s != socket) {
                    return; // an attempt that a later one replaced tells nobody
                }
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
                // A disconnect by hand is reported as a plain IOException with this message.
                // OkSocket reports it as its own ManuallyDisconnectException, so here a listener
                // cannot tell the two cases apart by the exception's class.
                end = manual ? new IOException("manually disconnected") : e;
            }
            close(s);
            if (s != socket) {
                return;
            }
            for (ISocketActionListener l : listeners) {
                l.onSocketDisconnection(info, "action_disconnection", end);
            }
        }

        private static void close(Socket s) {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void disconnect() {
            manual = true;
            close(socket);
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
                    close(s);
                }
            });
            return this;
        }

        @Override
        public IConnectionManager registerReceiver(ISocketActionListener listener) {
            listeners.addIfAbsent(listener);
            return this;
        }

        @Override
        public IConnectionManager unRegisterReceiver(ISocketActionListener listener) {
            listeners.remove(listener);
            return this;
        }
    }
}
