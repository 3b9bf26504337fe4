/*
 * Bound Android service whose work is reached through the shared ConnectBinder returned from
 * onBind. Through the binder a client can scan for or connect BLE devices via BleCenter, enable
 * BLE notifications, and start a socket or HTTP server via TCPCenter on the IO scheduler. It can
 * also queue a delayed write to a TCP server. The server starts are tied to the lifecycle of the
 * activity last passed to setActivity. Heartbeat writes go through a lazily created
 * HeartBeatHandler kept in the service, and onDestroy drops any queued message so no write fires
 * after the service ends.
 */
package com.talvonia.eyehealth.main;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.clj.fastble.data.BleDevice;
import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.util.LogUtils;
import com.talvonia.common.util.RxLifecycleUtils;
import com.talvonia.device.ble.BleCenter;
import com.talvonia.device.tcp.TCPCenter;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class ConnectService extends Service {
    private ConnectBinder mConnectBinder = new ConnectBinder();
    /**
     * Set only through ConnectBinder.setActivity; its lifecycle bounds the Rx subscriptions in
     * socketServerStart and httpServerStart.
     */
    private BaseWrapperActivity activity;

    public ConnectService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, so all clients drive one service.
        return mConnectBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler exists only after tcpClientWriteToServer has run; passing null removes every
        // queued heartbeat message.
        if (mHeartBeatHandler != null) {
            mHeartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    public class ConnectBinder extends Binder {
        public ConnectService getService() {
            return ConnectService.this;
        }

        public void connectBle(BleDevice bleDevice) {
            BleCenter.getInstance().connect(bleDevice);
        }

        public void scanBle() {
            BleCenter.getInstance().scan();
        }

        public void setActivity(BaseWrapperActivity activity) {
            ConnectService.this.activity = activity;
        }

        /**
         * Looks up the local IP on the IO scheduler, then starts a server on it. deviceType 5
         * opens the Suowei socket server on port 9000 and 4 opens the Weilun server on port 9100.
         * Any other type, or an empty IP, starts nothing.
         */
        public void socketServerStart(int deviceType) {
            LogUtils.d("onServiceConnected socketServerStart : ");
            //获取IP地址（wifi传输方式）
            Observable.fromCallable(() -> TCPCenter.getInstance().getLocalIp())
                    .subscribeOn(Schedulers.io())
                    .as(RxLifecycleUtils.bindLifecycle(activity))
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String ip) throws Exception {
                            if (!TextUtils.isEmpty(ip)) {
                                if (deviceType==5){
                                    //开启socket服务端
                                    TCPCenter.getInstance().startSuoweiSocketServer(ip, 9000);
                                }else if (deviceType==4){
                                    //开启socket服务端
                                    TCPCenter.getInstance().startWeilunServer(ip, 9100);
                                }
                            }
                        }
                    });
        }

        /**
         * Builds the AsyncHttpServer on port 8888 off the main thread; the returned server object
         * is not stored.
         */
        public void httpServerStart() { //开启Http服务端
            Observable.fromCallable(() -> TCPCenter.getInstance().getAsyncHttpServer(8888))
                    .subscribeOn(Schedulers.io())
                    .as(RxLifecycleUtils.bindLifecycle(activity))
                    .subscribe(new Consumer<AsyncHttpServer>() {
                        @Override
                        public void accept(AsyncHttpServer asyncHttpServer) throws Exception {

                        }
                    });
        }

        /**
         * Queues one write 3000 ms ahead; handleMessage does not reschedule, so each write needs
         * its own call. The handler is built once with Handler's no-argument constructor and
         * therefore uses the looper of the thread making the first call.
         */
        public void tcpClientWriteToServer() {
            LogUtils.d("writeTo tcpClientWriteToServer mHeartBeatHandler : " + mHeartBeatHandler);
            if (mHeartBeatHandler == null) {
                mHeartBeatHandler = new HeartBeatHandler(ConnectService.this);
            }
            Message message = Message.obtain();
            message.what = HeartBeatHandler.HEARTBEAT_CODE;
            mHeartBeatHandler.sendMessageDelayed(message, 3000);
        }

        public void notifyBle() {
            BluetoothGattCharacteristic notifyCharacteristic = BleCenter.getInstance().getNotifyCharacteristic();
            LogUtils.d("notifyCharacteristic : " + notifyCharacteristic);
            // Without a notify characteristic in BleCenter the call only logs.
            if (notifyCharacteristic != null) {
                BleCenter.getInstance().notifyBle(notifyCharacteristic);
            }
        }

        public void notifyBleBySocket() {
            LogUtils.d("notifyBleBySocket notifyBySocket");
            BleCenter.getInstance().notifyBySocket();
        }
    }

    private HeartBeatHandler mHeartBeatHandler;

    /**
     * Holds the service weakly so a queued message does not keep it reachable; if the service is
     * gone, the write is skipped.
     */
    protected static class HeartBeatHandler extends Handler {
        private static final int HEARTBEAT_CODE = -10086;
        WeakReference<ConnectService> connectServiceWeakReference;

        private HeartBeatHandler(ConnectService connectService) {
            connectServiceWeakReference = new WeakReference<>(connectService);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HEARTBEAT_CODE) {
                ConnectService connectService = connectServiceWeakReference.get();
                LogUtils.d("connectService != null && connectService.mConnectBinder != null : " + (connectService != null && connectService.mConnectBinder != null));
                if (connectService != null && connectService.mConnectBinder != null) {
                    TCPCenter.getInstance().writeToServer();
                }
            }
            super.handleMessage(msg);
        }
    }
}
