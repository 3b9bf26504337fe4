/*
 * Hosts MainFragment under a toolbar menu for picking the measuring machine, and keeps a binding
 * to ConnectService, whose binder runs the socket, HTTP and BLE work. Picking a machine stores its
 * name and menu index in DataCenter and first marks every machine not ready. It then sets the
 * machine up by kind: a BLE scan dialog, a socket server, the refraction head, an IP prompt, an
 * HTTP server, or nothing. setReady flags at most one machine and switches the toolbar icon's
 * level, and onDestroy unbinds the service, drops the BLE listener and releases the refraction
 * head.
 */
package com.talvonia.eyehealth.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brateria.visualchartcontrol.Utils;
import com.clj.fastble.data.BleDevice;
import com.gyf.immersionbar.ImmersionBar;
import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.util.SPUtils;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.device.ble.BleCenter;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.adapter.ChooseDeviceAdapter;
import com.talvonia.eyehealth.adapter.DevicesBleCanConnectAdapter;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.common.entity.DevicesSection;
import com.talvonia.eyehealth.common.entity.MachineEntity;
import com.talvonia.eyehealth.diopter.RefJarMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: its toolbar (the machine menu on the right) over MainFragment. It binds
 * ConnectService, which readies the chosen machine.
 */
public class MainActivity extends BaseWrapperActivity implements IMain {
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private ConnectService.ConnectBinder connectBinder;
    /**
     * Filled in onInit from R.array.machines; an entry's index is the position that chooseMachine
     * receives and stores as the device type.
     */
    private final List<MachineEntity> machines = new ArrayList<>();
    /**
     * Rows of the BLE dialog, cleared at each scan and appended to as devices are found.
     */
    private final List<DevicesSection> bleDevices = new ArrayList<>();
    private ChooseDeviceAdapter machineAdapter;
    private DevicesBleCanConnectAdapter bleAdapter;
    /**
     * Both dialogs are built on first use and reused after that.
     */
    private Dialog machineDialog;
    private Dialog bleDialog;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connectBinder = (ConnectService.ConnectBinder) service;
            // Hands this activity to the service as soon as the binder arrives.
            connectBinder.setActivity(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connectBinder = null;
        }
    };

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onInit() {
        // When the activity is recreated, the fragment manager restores MainFragment itself, so
        // adding one only when the container is empty avoids a second copy; commitNow adds it
        // before onInit goes on.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_main) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main, new MainFragment()).commitNow();
        }
        for (String name : getResources().getStringArray(R.array.machines)) {
            machines.add(new MachineEntity(name));
        }
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later, in the
        // connection callback.
        bindService(new Intent(this, ConnectService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
        // The listener is an anonymous class that holds this activity, so it is cleared here.
        BleCenter.getInstance().setListener(null);
        // The head was built on this activity in chooseMachine, so it is released along with it.
        RefJarMgr.getInstance().release();
    }

    public void initBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarColor(R.color.background)
                .init();
    }

    @Override
    public ConnectService.ConnectBinder getConnectServiceBinder() {
        return connectBinder;
    }

    /**
     * The machine menu of the toolbar: the machines; picking one readies it.
     */
    public void onRightImageClick(View v) {
        // The dialog and its adapter are built once; later taps only refresh the rows, so the
        // connected flags set by setReady show up.
        if (machineDialog == null) {
            machineDialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_device, null);
            machineDialog.setContentView(view);
            RecyclerView list = view.findViewById(R.id.rv_choose_device);
            list.setLayoutManager(new LinearLayoutManager(this));
            machineAdapter = new ChooseDeviceAdapter(R.layout.item_choose_device, machines);
            machineAdapter.setOnItemClickListener((a, itemView, position) -> {
                machineDialog.dismiss();
                chooseMachine(position);
            });
            machineAdapter.bindToRecyclerView(list);
        }
        machineAdapter.notifyDataSetChanged();
        machineDialog.show();
    }

    /**
     * Sets the machine and its type (its place in the menu: Weilun 4 and Suowei 5, as
     * ConnectService takes them) and readies it.
     */
    private void chooseMachine(int position) {
        String name = machines.get(position).getMachineName();
        DataCenter.getInstance().setCurrentScreenMachine(name);
        DataCenter.getInstance().setDeviceType(String.valueOf(position));
        // Clears every connected flag first, so a set-up that fails or is still pending leaves no
        // machine marked.
        setReady(position, false);
        List<String> bleMachines = Arrays.asList(getResources().getStringArray(R.array.machines_ble));
        if (bleMachines.contains(name)) {
            // Vision, Topcon and Nidek are read directly by notify; any other name in machines_ble
            // takes the socket path.
            showBleDevices(position, name.equals(getString(R.string.machine_vision))
                    || name.equals(getString(R.string.machine_topcon)) || name.equals(getString(R.string.machine_nidek)));
        } else if (name.equals(getString(R.string.machine_weilun)) || name.equals(getString(R.string.machine_suowei))) {
            // Starts the socket server for this type, then writes to it as a client; the machine
            // counts as ready without waiting for any reply.
            connectBinder.socketServerStart(position);
            connectBinder.tcpClientWriteToServer();
            setReady(position, true);
        } else if (name.equals(getString(R.string.machine_mo_ting))) {
            RefJarMgr.getInstance().init(this);
            // Ready only if the engine exists; init returns early once it has been built, so
            // picking the head again reuses it.
            setReady(position, RefJarMgr.getInstance().isInited());
        } else if (name.equals(getString(R.string.machine_vision_ip))) {
            askMachineIp(position);
        } else if (name.equals(getString(R.string.machine_aiweishi))) {
            connectBinder.httpServerStart();
            setReady(position, true);
        } else {
            // Machines with no set-up count as ready at once.
            setReady(position, true);
        }
    }

    private void setReady(int position, boolean ready) {
        // Only the chosen index gets true, and only when ready: setReady(2, true) over five
        // machines gives false, false, true, false, false. The toolbar icon then takes image level
        // 1 if ready, else 0.
        for (int i = 0; i < machines.size(); i++) {
            machines.get(i).setConnected(ready && i == position);
        }
        ((ImageView) findViewById(R.id.img_more)).setImageLevel(ready ? 1 : 0);
    }

    /**
     * Scans and lists the BLE devices; the chosen one connects. A BLE machine's data then comes by
     * notify, a bluetooth box's is taken as a TCP machine's.
     */
    private void showBleDevices(int position, boolean direct) {
        // Old rows are cleared before the dialog shows, so each opening lists only the devices
        // from this scan.
        bleDevices.clear();
        if (bleDialog == null) {
            bleDialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_ble_devices, null);
            bleDialog.setContentView(view);
            RecyclerView list = view.findViewById(R.id.rv_ble_devices);
            list.setLayoutManager(new LinearLayoutManager(this));
            bleAdapter = new DevicesBleCanConnectAdapter(R.layout.item_ble_device, bleDevices);
            bleAdapter.bindToRecyclerView(list);
        }
        // Both listeners are set on every call, outside the build-once block, so they capture this
        // call's position and direct flag.
        bleAdapter.setOnItemClickListener((a, itemView, i) -> {
            // Marks the tapped row with status 1 until the connect result arrives.
            bleDevices.get(i).setStatusConnect(1);
            bleAdapter.notifyItemChanged(i);
            connectBinder.connectBle(bleDevices.get(i).getDevice());
        });
        BleCenter.getInstance().setListener(new BleCenter.BleListener() {
            @Override
            public void onScanning(BleDevice device) {
                bleDevices.add(new DevicesSection(device));
                bleAdapter.notifyItemInserted(bleDevices.size() - 1);
            }

            @Override
            public void onConnect(BleDevice device, boolean success) {
                for (DevicesSection section : bleDevices) {
                    // Devices are matched by reference: on success only the connected row gets 2
                    // and every other row gets 0, and on failure every row gets 0.
                    section.setStatusConnect(section.getDevice() == device && success ? 2 : 0);
                }
                bleAdapter.notifyDataSetChanged();
                setReady(position, success);
                if (!success) {
                    ToastUtils.showToast(getString(R.string.text_ble_connect_fail));
                    return;
                }
                if (direct) {
                    connectBinder.notifyBle();
                } else {
                    connectBinder.notifyBleBySocket();
                }
                // Reached only on success; after a failure the dialog stays open so another device
                // can be tapped.
                bleDialog.dismiss();
            }
        });
        bleAdapter.notifyDataSetChanged();
        bleDialog.show();
        // Scanning starts after the dialog shows; each device found is added through onScanning.
        connectBinder.scanBle();
    }

    /**
     * The IP vision chart: its address, remembered as "MACHINE_IP".
     */
    private void askMachineIp(int position) {
        // A new dialog is built each time, filled in with the last saved address.
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_machine_ip, null);
        dialog.setContentView(view);
        EditText etIp = view.findViewById(R.id.et_machine_ip);
        etIp.setText(SPUtils.getInstance().getString("MACHINE_IP"));
        view.findViewById(R.id.btn_machine_ip_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btn_machine_ip_ensure).setOnClickListener(v -> {
            String ip = etIp.getText().toString().trim();
            // An address that fails Utils.isboolIp shows an error toast, saves nothing and leaves
            // the dialog open.
            if (!Utils.isboolIp(ip)) {
                ToastUtils.showToast(getString(R.string.text_ip_error));
                return;
            }
            SPUtils.getInstance().put("MACHINE_IP", ip);
            // The address is saved before the machine is marked ready, so anything that reads it
            // afterwards finds the new value.
            setReady(position, true);
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public Fragment getFragmentContext() {
        return null;
    }
}
