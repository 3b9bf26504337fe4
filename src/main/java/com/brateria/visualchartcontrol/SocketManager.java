/*
 * Process-wide singleton that owns one OkSocket connection manager for port 8080 at a chosen
 * address and forwards its events to a single UI callback. init swaps its receiver, disconnects
 * when the address changes and starts connecting. send writes a framed message once init has run.
 * release unregisters, disconnects and drops the singleton, so the next getInstance builds a fresh
 * one. Because the receiver reads callBack at each event, setCallBack works before or after init.
 */
package com.brateria.visualchartcontrol;

import android.text.TextUtils;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public class SocketManager {
    private IConnectionManager manager = null;
    private static volatile SocketManager INSTANCE;
    /**
     * May be null; every forwarding method checks it, so events that arrive before setCallBack are
     * dropped.
     */
    private SocketActionToUICallBack callBack;
    private String ip;
    /** This instance's receiver on manager; OkSocket keeps one manager per address. */
    private SocketActionAdapter receiver;

    private SocketManager() {
    }

    public void setCallBack(SocketActionToUICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Double-checked locking; the volatile INSTANCE makes other threads see a fully constructed
     * object.
     */
    public static SocketManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SocketManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SocketManager();
                }
            }
        }
        return INSTANCE;
    }

    public void init(String ip) {
        // The receiver of an earlier call leaves its manager. An existing connection is
        // disconnected only when the address changes, also while it is still connecting.
        if (manager != null) {
            manager.unRegisterReceiver(receiver);
        }
        // TextUtils.equals treats two nulls as equal. On the first call this.ip is null, so any
        // non-null address enters here, and with no manager yet nothing is disconnected.
        if (!TextUtils.equals(ip, this.ip)) {
            if (manager != null) {
                manager.disconnect();
            }
            this.ip = ip;
        }
        // The address's manager gets a new receiver on every call, and connect is started at the
        // end.
        ConnectionInfo info = new ConnectionInfo(ip, 8080);
        manager = OkSocket.open(info);
        manager.registerReceiver(receiver = new SocketActionAdapter() {
            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                super.onSocketDisconnection(info, action, e);
                if (callBack != null) {
                    callBack.onSocketDisconnection(info, action, e);
                }
            }


            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                if (callBack != null) {
                    callBack.onSocketConnectionSuccess(info, action);
                }
            }

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                super.onSocketConnectionFailed(info, action, e);
                if (callBack != null) {
                    callBack.onSocketConnectionFailed(info, action, e);
                }
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                if (callBack != null) {
                    callBack.onSocketReadResponse(info, action, data);
                }
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                if (callBack != null) {
                    callBack.onSocketWriteResponse(info, action, data);
                }
            }
        });
        // connect runs after registration, so the new receiver is in place for the first
        // connection events.
        manager.connect();
    }

    /**
     * Messages sent before init, or after release, are dropped without notice.
     */
    public void send(MsgDataBean data) {
        if (manager != null) {
            manager.send(data);
        }
    }

    /**
     * A new instance from getInstance starts with no callback and no manager, so callers must call
     * setCallBack and init again.
     */
    public void release() {
        if (manager != null) {
            manager.unRegisterReceiver(receiver);
            manager.disconnect();
        }
        if (manager != null) {
            manager = null;
        }
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }
}
