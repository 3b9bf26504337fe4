// Stand-in for OkSocket (com.xuhao.didi, not served by a registry): what the project calls.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

/** One TCP connection to a peer. */
public interface IConnectionManager {
    boolean isConnect();

    void connect();

    void disconnect();

    IConnectionManager send(ISendable sendable);

    IConnectionManager registerReceiver(ISocketActionListener listener);

    IConnectionManager unRegisterReceiver(ISocketActionListener listener);
}
