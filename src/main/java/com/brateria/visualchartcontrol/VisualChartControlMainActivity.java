/*
 * Runs a remote control for a chart shown on another device. Button taps, hardware keys and list
 * picks become short byte commands sent through the SocketManager singleton, and replies on that
 * connection move the highlighted chart row or record a result. Each outgoing message starts with
 * a one-byte command code, followed by zero or more int fields built by Utils, and is wrapped in a
 * MsgDataBean. Four result slots in results are filled one after another, with testNum naming the
 * slot being filled; getResultStartNext advances through them and opens the result screen once
 * canGoResult holds. A Bluetooth search-and-connect path is reached through the permission request
 * and its callback, while the socket connects only after an IP address arrives through the intent
 * extra or the confirm button.
 */
package com.brateria.visualchartcontrol;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VisualChartControlMainActivity extends Activity implements View.OnClickListener {

    private ImageView btnInvisibility;
    private ImageView btnUp;
    private ImageView btnDown;
    private ImageView btnLeft;
    private ImageView btnRight;
    private TextView tvOthers;
    private TextView tvConfirmResult;
    private Button btnConfirm;
    private ImageView ivSetting;

    private EditText etIP;
    private RecyclerView rvChart;
    private BaseQuickAdapter chartAdapter;
    private ImageView ivState;

    /**
     * Index of the result slot being filled, 0 to 3; onClick, serverSetResult and the dialogs in
     * getResultStartNext and showRetestWindow move it, and goResultActivity puts it back to 0.
     */
    private int testNum = 0;
    private TextView tvEyeRight;
    private TextView tvEyeLeft;
    private TextView tvGlassRight;
    private TextView tvGlassLeft;

    private TextView tvEyeRightIcon;
    private TextView tvEyeLeftIcon;
    private TextView tvGlassRightIcon;
    private TextView tvGlassLeftIcon;

    /**
     * Pattern read from ConfigModel by initPattern; value 2 hides three buttons and makes
     * onKeyDown ignore the keys that send directions 0, 2 and 4.
     */
    private int patternIndex;

    /**
     * Same list object as Config.chartList, not a copy; adapter positions, currentRow and server
     * result indexes all index into it.
     */
    private List<String> chartList = Config.chartList;
    /**
     * Adapter position of the highlighted chart entry; convert paints only this position green, so
     * any change must notify both the old and the new position.
     */
    private int currentRow = 0;
    /**
     * Four result slots, seeded with empty strings at the end of onCreate; an empty string means
     * the slot has no result, which canGoResult and the icon handlers test for.
     */
    private List<String> results = new ArrayList<>();
    private SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load in onCreate, passed to play for key clicks and for the
     * two completion cues.
     */
    private int btnId, eyeCompleteId, glassCompleteId;
    /**
     * Starts true, so by default canGoResult waits for all four slots; only the dialog in
     * getResultStartNext changes it, and goResultActivity leaves it as it is.
     */
    private boolean isTestGlassVisual = true;

    /**
     * Time of the last accepted hardware key press in currentTimeMillis milliseconds; starting at
     * 0 lets the first press through.
     */
    private long mLastClickTime = 0;

    /**
     * Intent extra key under which a starting IP address can be passed in.
     */
    public static String IPADDRESS = "IpAddress";
    private String ipAddress;

    private BluetoothClient mClient;
    /**
     * Address of the device picked by initBluetooth; connect, notify, read and write all target
     * it.
     */
    private String a10Mac;
    /**
     * Filled by connectBluetooth from the connected profile before notifyData and readData use
     * them.
     */
    private UUID serviceUuid ;
    private UUID characteristicUuid ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visual_chart_control_main);
        btnInvisibility = findViewById(R.id.tv_invisibility);
        btnUp = findViewById(R.id.tv_up);
        btnDown = findViewById(R.id.tv_down);
        btnLeft = findViewById(R.id.tv_left);
        btnRight = findViewById(R.id.tv_right);
        btnInvisibility.setOnClickListener(this);
        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvOthers = findViewById(R.id.tv_others);
        tvConfirmResult = findViewById(R.id.tv_confirm_result);
        tvOthers.setOnClickListener(this);
        tvConfirmResult.setOnClickListener(this);

        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        etIP = findViewById(R.id.et_ip);

        rvChart = findViewById(R.id.rv_chart);
        ivState = findViewById(R.id.iv_state);
        ivSetting = findViewById(R.id.iv_setting);
        ivSetting.setOnClickListener(this);
        tvEyeRight = findViewById(R.id.tv_eye_right);
        tvEyeLeft = findViewById(R.id.tv_eye_left);
        tvGlassRight = findViewById(R.id.tv_glass_right);
        tvGlassLeft = findViewById(R.id.tv_glass_left);
        tvEyeRightIcon = findViewById(R.id.tv_eye_right_icon);
        tvEyeLeftIcon = findViewById(R.id.tv_eye_left_icon);
        tvGlassRightIcon = findViewById(R.id.tv_glass_right_icon);
        tvGlassLeftIcon = findViewById(R.id.tv_glass_left_icon);
        tvEyeRightIcon.setOnClickListener(this);
        tvEyeLeftIcon.setOnClickListener(this);
        tvGlassRightIcon.setOnClickListener(this);
        tvGlassLeftIcon.setOnClickListener(this);

        // When the opener passed an address it is checked with Utils.isboolIp; a bad one closes
        // the screen and returns before the chart list, sounds and result slots are set up, while
        // a good one connects and makes the field unfocusable so it can't be edited.
        ipAddress = getIntent().getStringExtra(IPADDRESS);
        if (ipAddress != null && !TextUtils.isEmpty(ipAddress)) {
            if (!Utils.isboolIp(ipAddress)) {
                Toast.makeText(this,"请输入正确的IP",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            etIP.setText(ipAddress);
            connectSocket(ipAddress);
            etIP.setFocusable(false);
        }

        // Five-column grid of chart entries; convert highlights the entry whose adapter position
        // equals currentRow.
        rvChart.setLayoutManager(new GridLayoutManager(this,5));
        chartAdapter = new BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_chart,chartList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_name, item);
                TextView tvName = helper.getView(R.id.tv_name);
                if (helper.getAdapterPosition() == currentRow) {
                    tvName.setBackground(getResources().getDrawable(R.drawable.shape_reading_btn_green_radius20));
                    tvName.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvName.setBackground(getResources().getDrawable(R.drawable.shape_reading_btn_gray_radius20));
                    tvName.setTextColor(Color.parseColor("#ff666666"));
                }
            }
        };
        chartAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tells the server the chosen row with command 0x01 before moving the highlight
                // locally.
                resetRow(position);

                //更改选中行
                int oldIndex = currentRow;
                currentRow = position;
                // Rebinding just the old and new positions repaints both cells; moving from 2 to 5
                // turns cell 2 gray and cell 5 green.
                chartAdapter.notifyItemChanged(oldIndex);
                chartAdapter.notifyItemChanged(currentRow);
            }
        });
        chartAdapter.bindToRecyclerView(rvChart);
        // At most one stream plays at a time; the three sounds are loaded once here and later
        // played by id.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        btnId = soundPool.load(this, R.raw.dingdong, 1);
        eyeCompleteId = soundPool.load(this, R.raw.eye_complete, 1);
        glassCompleteId = soundPool.load(this, R.raw.glass_complete, 1);

        initPattern();

        // Seeds the four result slots; later code reads indexes 0 to 3 and relies on all four
        // existing.
        for (int i = 0; i < 4; i++) {
            results.add("");
        }
    }

    /**
     * However the screen ends, its sounds and its connection go with it; a screen made again
     * connects again in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundPool is still null when onCreate returned early for a bad address.
        if (soundPool != null) {
            soundPool.release();
        }
        SocketManager.getInstance().release();
    }

    /**
     * Applies the saved pattern to the on-screen buttons; configControl calls it again so a
     * changed setting shows before the config is resent. INVISIBLE keeps the hidden buttons' space
     * in the layout.
     */
    private void initPattern() {
        patternIndex = ConfigModel.getPattern(getApplicationContext());
        if (patternIndex == 2) {
            btnInvisibility.setVisibility(View.INVISIBLE);
            btnUp.setVisibility(View.INVISIBLE);
            btnDown.setVisibility(View.INVISIBLE);
        } else {
            btnInvisibility.setVisibility(View.VISIBLE);
            btnUp.setVisibility(View.VISIBLE);
            btnDown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the UI callback on the shared SocketManager before init, so connection events from
     * init reach this screen. On success the screen sends the pad width (0x07) and then the full
     * configuration (0x04); failure and disconnection only switch the status icon to the error
     * image.
     */
    private void connectSocket(String ipAddress) {
        SocketManager.getInstance().setCallBack(new SocketActionToUICallBack(){
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                // Posted with runOnUiThread because it changes views and reads settings for the
                // follow-up sends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivState.setImageResource(R.mipmap.ok);
                        setPadWidth(ConfigModel.getPadWidth(VisualChartControlMainActivity.this));
                        configControl();
                    }
                });
            }

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                super.onSocketConnectionFailed(info, action, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivState.setImageResource(R.mipmap.err);
                    }
                });
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                super.onSocketDisconnection(info, action, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivState.setImageResource(R.mipmap.err);
                    }
                });
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                // The body's first byte is the command code and, when at least five bytes arrived,
                // bytes 1 to 4 hold one int argument; an empty body leaves identity 0 and a body
                // of four bytes or fewer skips the argument branch.
                byte[] bytes = data.getBodyBytes();
                Log.v("socket", "onSocketReadResponse() : head ："+Utils.byte2Str(data.getHeadBytes())
                        +" :: body ："+ Utils.byte2Str(bytes));

                int identity = 0;

                if (bytes.length > 0) {
                    identity = Utils.byteToInt(bytes[0]);
                }
                Log.v("socket", "onSocketReadResponse() : identify = " + identity );
                if (identity == 0x06) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                // Example: a body of 0x02 followed by four bytes that Utils.byteArrayToInt reads
                // as 7 moves the highlight to row 7; code 0x03 instead takes that int as a
                // chartList index for the current result slot.
                if (bytes.length > 4) {
                    byte[] processByte = new byte[4];
                    processByte[0] = bytes[1];
                    processByte[1] = bytes[2];
                    processByte[2] = bytes[3];
                    processByte[3] = bytes[4];

                    int process = Utils.byteArrayToInt(processByte);
                    if (identity == 0x02) {
                        //重置行数
                        Log.v("socket", "onSocketReadResponse() : identify = " + identity
                                + " process = " + process + ", 重置选中行");
                        serverResetRow(process);
                    } else if (identity == 0x03) {
                        //显示结果
                        Log.v("socket", "onSocketReadResponse() : identify = " + identity
                                + " process = = " + process+", 显示结果");
                        serverSetResult(process);
                    }
                }
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.v("socket","onSocketWriteResponse() : " + Utils.byte2Str(data.parse()));
            }

        });
        SocketManager.getInstance().init(ipAddress);

    }


    /**
     * Scans for classic and LE devices, 3000 ms for each part, asking the system to switch
     * Bluetooth on first if it is off. Each found device whose name begins with VR PLAY is stored
     * in a10Mac and triggers connectBluetooth, so several matching devices each start a connect
     * and a10Mac holds the last one found.
     */
    private void initBluetooth() {

        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothClassicDevice(3000)
                .searchBluetoothLeDevice(3000)
                .build();
        if(mClient.isBluetoothOpened()){
            Log.v("蓝牙device","已开启");
        }else{
            Log.v("蓝牙device","未开启");
            mClient.openBluetooth();
        }
        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.v("蓝牙device",device.getName());
                if(device.getName().startsWith("VR PLAY")){
                    a10Mac = device.getAddress();
                    connectBluetooth();
                }
            }

            @Override
            public void onSearchStopped() {
            }

            @Override
            public void onSearchCanceled() {

            }
        });

    }


    /**
     * Connects to a10Mac with up to three retries for both connection and service discovery. On
     * code 0 it logs every service and characteristic, then takes the first service and that
     * service's second characteristic as the pair used by notifyData, readData and sendData; a
     * profile with no services, or a first service with fewer than two characteristics, makes get
     * throw. Notification is subscribed before the first read, and any non-zero code is only
     * logged.
     */
    private void connectBluetooth(){
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)// 连接如果失败重试3次
                .setConnectTimeout(30000)// 连接超时30s
                .setServiceDiscoverRetry(3)// 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(20000)// 发现服务超时20s
                .build();
        mClient.connect(a10Mac,options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                Log.v("蓝牙","code:" + code);
                if(code == 0){
                    List<BleGattService> services = data.getServices();
                    for(BleGattService bleGattService:services){
                        Log.e("蓝牙","服务uuid" + bleGattService.getUUID().toString());
                        List<BleGattCharacter> characters = bleGattService.getCharacters();
                        for(BleGattCharacter bleGattCharacter:characters){
                            Log.e("蓝牙","特征值uuid" + bleGattCharacter.getUuid().toString());
                        }
                    }
                    serviceUuid= services.get(0).getUUID();
                    characteristicUuid = services.get(0).getCharacters().get(1).getUuid();
                    notifyData();
                    readData();
                }
            }
        });
    }

    /**
     * Subscribes to notifications on the chosen characteristic; received bytes are only logged one
     * per line, and onResponse reports the subscription's result code.
     */
    private void notifyData(){
        mClient.notify(a10Mac,serviceUuid,characteristicUuid, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                for(int i=0; i<value.length; i++){
                    Log.e("notify","接受到数据消息 index:"+i+"   "+value[i]);
                }
            }

            @Override
            public void onResponse(int code) {
                Log.e("notify","code"+ code);
            }
        });
    }

    /**
     * Reads the characteristic once; on code 0 each byte is logged with its index.
     */
    private void readData(){
        mClient.read(a10Mac, serviceUuid, characteristicUuid, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                Log.e("read","code"+ code);
                if(code == 0){
                    for(int i=0; i<data.length; i++){
                        Log.e("read","接受到数据消息 index:"+i+"   "+data[i]);
                    }
                }
            }
        });
    }

    /**
     * Writes raw bytes to the chosen characteristic and logs the result code; connectBluetooth
     * must have set the uuids first.
     */
    private void sendData(byte[] data){
        mClient.write(a10Mac, serviceUuid, characteristicUuid, data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                Log.e("write","code"+ code);
            }
        });
    }

    /**
     * The Bluetooth scan starts only once coarse location is granted: if it already is, the scan
     * runs at once, otherwise it starts from onRequestPermissionsResult under request code 1.
     */
    private void permisssonRequest() {
        //申请动态权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast shows only when the system reports a rationale should be shown;
            // the request follows either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(this,"动态请求权限",Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    1);
        }  else {
            initBluetooth();
        }
    }

    /**
     * Codes pair with the launches: 1001 from the settings icon resends the stored configuration,
     * and 1003 from goResultActivity passes RESULT_OK back to this screen's opener, drops the
     * shared socket and closes. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                //重新获取配置
                configControl();
            } else if (requestCode == 1003) {
                //退出页面
                setResult(Activity.RESULT_OK);
                SocketManager.getInstance().release();
                finish();
            }
        }
    }

    /**
     * Only request code 1, from permisssonRequest, is handled here; a grant starts the Bluetooth
     * scan and a denial is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                //如果权限被允许就初始化蓝牙
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initBluetooth();
                    Log.d("DiscoverActivity", "Permisson  ok");
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Log.d("DiscoverActivity", "Permisson  error");
                }
                break;
            }
            default:super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each view click first passes the ButtonUtils fast-click check, and a rejected click shows a
     * toast and does nothing else. The direction buttons play the click sound and send codes 0 for
     * tv_up, 1 for tv_right, 2 for tv_down, 3 for tv_left and 4 for tv_invisibility.
     */
    @Override
    public void onClick(View v) {
        if (ButtonUtils.isFastClick()) {
            Toast.makeText(this,"点击频率过快",Toast.LENGTH_SHORT).show();
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_invisibility) {
            soundPool.play(btnId, 1, 1, 1, 0, 1);
            directionalControl(4);

        } else if (id == R.id.tv_up) {
            soundPool.play(btnId, 1, 1, 1, 0, 1);
            directionalControl(0);

        } else if (id == R.id.tv_down) {
            soundPool.play(btnId, 1, 1, 1, 0, 1);
            directionalControl(2);

        } else if (id == R.id.tv_left) {
            soundPool.play(btnId, 1, 1, 1, 0, 1);
            directionalControl(3);

        } else if (id == R.id.tv_right) {
            soundPool.play(btnId, 1, 1, 1, 0, 1);
            directionalControl(1);

        } else if (id == R.id.btn_confirm) {
            // A valid address from the field opens the socket, is kept in ipAddress and locks the
            // field; an invalid one only shows a toast.
            String ip = etIP.getText().toString();
            if (Utils.isboolIp(ip)) {
                Utils.closeKeybord(etIP, this);
                connectSocket(ip);
                ipAddress = ip;
                etIP.setFocusable(false);
                etIP.setFocusableInTouchMode(false);
            } else {
                Toast.makeText(this,"请输入正确的IP",Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.iv_setting) {
            Intent intent = new Intent(this, VisualChartControlSettingActivity.class);
            startActivityForResult(intent,1001);

        } else if (id == R.id.tv_others) {
            showOthersWindow();

        } else if (id == R.id.tv_confirm_result) {
            // The default label 其他选项, restored by getResultStartNext, means no extra option was
            // picked, so the highlighted chart entry is recorded; otherwise the picked option's
            // text is recorded. The size check keeps testNum within the four slots.
            if (!tvOthers.getText().equals("其他选项")) {
                if (testNum < results.size()) {
                    results.set(testNum,tvOthers.getText().toString());
                    getResultStartNext();
                }
            } else {
                if (testNum < results.size()) {
                    results.set(testNum,chartList.get(currentRow));
                    getResultStartNext();
                }
            }

        } else if (id == R.id.tv_eye_right_icon) {
            //重置测试中的状态
            resetTestingStatus();

            // An empty slot starts testing at once: testNum jumps to it, its label shows 测试中 and
            // the server gets 0x05. A filled slot asks first through showRetestWindow.
            if (results.get(0).equals("")) {
                testNum = 0;
                tvEyeRight.setText("测试中");
                startNextServer();
            } else {
                showRetestWindow(tvEyeRight,0);
            }


        } else if (id == R.id.tv_eye_left_icon) {
            //重置测试中的状态
            resetTestingStatus();

            // Same pattern as slot 0, here and below for slots 2 and 3.
            if (results.get(1).equals("")) {
                testNum = 1;
                tvEyeLeft.setText("测试中");
                startNextServer();
            } else {
                showRetestWindow(tvEyeLeft,1);
            }

        } else if (id == R.id.tv_glass_right_icon) {
            //重置测试中的状态
            resetTestingStatus();

            if (results.get(2).equals("")) {
                testNum = 2;
                tvGlassRight.setText("测试中");
                startNextServer();
            } else {
                showRetestWindow(tvGlassRight,2);
            }

        } else if (id == R.id.tv_glass_left_icon) {
            //重置测试中的状态
            resetTestingStatus();

            if (results.get(3).equals("")) {
                testNum = 3;
                tvGlassLeft.setText("测试中");
                startNextServer();
            } else {
                showRetestWindow(tvGlassLeft,3);
            }

        }
    }



    /**
     * 方向控制
     * @param orientation
     */
    private void directionalControl(int orientation) {
        // Message is command byte 0 followed by the direction as an int; directionalControl(3)
        // sends 0 and then the bytes Utils.intToByteArray gives for 3.
        byte[] oneByte = {0};
        byte[] dataByte = Utils.intToByteArray(orientation);
        MsgDataBean data = new MsgDataBean(Utils.addBytes(oneByte, dataByte));
        SocketManager.getInstance().send(data);
        Log.v("socket","send directionalControl() 0x00 方向控制 : "
                + Utils.byte2Str(Utils.addBytes(oneByte, dataByte)));
    }

    /**
     * 服务端重置行数 : 0x02     获取选中行反馈   int行数
     * @param row
     */
    private void serverResetRow(int row) {
        // Called from the socket callback and posted to the UI thread because it changes
        // currentRow and the adapter; the old and new positions are both rebound, as in the click
        // handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //更改选中行
                int oldIndex = currentRow;
                currentRow = row;
                chartAdapter.notifyItemChanged(oldIndex);
                chartAdapter.notifyItemChanged(currentRow);
            }
        });

    }

    /**
     * Reapplies the pattern to the buttons, then sends command 4 with four ints read fresh from
     * ConfigModel, in this order: pattern, start row, end row, distance. The fields are placed by
     * position, so the nesting of addBytes fixes their order.
     */
    private void configControl() {
        //重新获取模式
        initPattern();

        //x04 同步配置 4int 4int 4int 4int
        byte[] oneByte = {4};

        byte[] mode = Utils.intToByteArray(ConfigModel.getPattern(getApplicationContext()));
        byte[] from = Utils.intToByteArray(ConfigModel.getStartRow(getApplicationContext()));
        byte[] to = Utils.intToByteArray(ConfigModel.getEndRow(getApplicationContext()));
        byte[] distance = Utils.intToByteArray(ConfigModel.getDistance(getApplicationContext()));
        byte[] dataByte = Utils.addBytes(Utils.addBytes(Utils.addBytes(mode,from),to),distance);

        MsgDataBean data = new MsgDataBean(Utils.addBytes(oneByte, dataByte));
        SocketManager.getInstance().send(data);
        Log.v("socket","send configControl() 0x04 同步配置 : "
                + Utils.byte2Str(Utils.addBytes(oneByte, dataByte)));
    }

    /**
     * Sends command 7 with the given width; the connection callback calls it with the ConfigModel
     * value before configControl.
     */
    private void setPadWidth(int width) {
        byte[] oneByte = {7};
        byte[] dataByte = Utils.intToByteArray(width);
        MsgDataBean data = new MsgDataBean(Utils.addBytes(oneByte, dataByte));
        SocketManager.getInstance().send(data);
        Log.v("socket","send setPadWidth() 0x07 设置平板宽度 : "
                + Utils.byte2Str(dataByte));
    }

    /**
     * 0x03  结果反馈 int 字母下标
     * @param value
     */
    private void serverSetResult(int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // value indexes chartList, so it must be below the list's size or get throws; the
                // slot guard matches the one in onClick.
                if (testNum < results.size()) {
                    results.set(testNum,chartList.get(value));
                    getResultStartNext();
                }
            }
        });
    }

    /**
     * x01重置行数
     * @param row
     */
    private void resetRow(int row) {
        // Message is command byte 1 plus the row as an int; the click handler sends it before the
        // highlight moves locally.
        byte[] oneByte = {1};
        byte[] dataByte = Utils.intToByteArray(row);
        MsgDataBean data = new MsgDataBean(Utils.addBytes(oneByte, dataByte));
        SocketManager.getInstance().send(data);
        Log.v("socket","send resetRow() 0x01 行数控制 : "
                + Utils.byte2Str(dataByte));
    }

    /**
     * Sends only the one-byte command 5 with no argument; called after each recorded result and
     * whenever a slot starts or restarts testing.
     */
    private void startNextServer() {
         byte[] oneByte = {5};
        MsgDataBean data = new MsgDataBean(oneByte);
        SocketManager.getInstance().send(data);
        Log.v("socket","send startNextServer() 0x05 下一个 : "
                + Utils.byte2Str(oneByte));
    }

    /**
     * Shows the result just stored in slot testNum, resets the option label, and picks the next
     * slot or the result screen. Example: testNum 0 with results A, "", "", "" shows A, finds slot
     * 1 empty, moves testNum to 1, marks tvEyeLeft as testing, shows a toast, vibrates for 1000 ms
     * and plays the completion sound. Whatever the branch, command 5 is sent at the end.
     */
    private void getResultStartNext() {
        tvOthers.setText("其他选项");
        switch (testNum) {
            case 0:     //显示右眼结果，并提示遮住右眼
                tvEyeRight.setText(results.get(testNum));
                //判断左眼是否已经有结果
                if (results.get(1).equals("")) {
                    testNum ++;
                    tvEyeLeft.setText("测试中");
                    Toast.makeText(this,"右眼测试完成，请遮右眼",Toast.LENGTH_LONG).show();
                    Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
                    vibrator.vibrate(1 * 1000);
                    soundPool.play(eyeCompleteId, 1, 1, 1, 0, 1);
                } else {
                    // Slot 1 already has a result, so the cycle may be complete; if canGoResult
                    // says no, testNum stays 0.
                    if (canGoResult()) {
                        goResultActivity();
                    }
                }
                break;
            // After the left eye, testNum only advances if the user agrees to test with glasses.
            // Declining sets isTestGlassVisual to false, so canGoResult then needs only slots 0
            // and 1; agreeing sets it back to true.
            case 1:     //戴镜右眼没有结果时询问是否测试戴镜视力
                if (results.get(2).equals("")) {
                    // The dialog does not block, so startNextServer at the end of this method runs
                    // before either button is pressed; the answer updates labels, testNum and
                    // isTestGlassVisual later.
                    AlertDialog.Builder builder = new  AlertDialog.Builder(this);
                    builder.setCancelable(false).setMessage("是否测试戴镜视力？");
                    builder.setPositiveButton("是", new  DialogInterface.OnClickListener()  {
                        public  void  onClick(DialogInterface dialog,  int  which)  {
                            isTestGlassVisual = true;
                            tvEyeLeft.setText(results.get(testNum));
                            tvGlassRight.setText("测试中");
                            testNum ++;
                        }
                    });
                    builder.setNegativeButton("否", new  DialogInterface.OnClickListener()  {
                        public  void  onClick(DialogInterface dialog,  int  which)  {
                            isTestGlassVisual = false;
                            tvEyeLeft.setText(results.get(testNum));
                            if (canGoResult()) {
                                goResultActivity();
                            }
                        }
                    });
                    // show() is skipped while the activity is finishing, leaving tvEyeLeft without
                    // the new result and testNum at 1.
                    if (!this.isFinishing()) {
                        builder.show();
                    }

                } else {
                    // A glasses result already exists, so only the completion check runs; this
                    // path doesn't write slot 1's label.
                    if (canGoResult()) {
                        goResultActivity();
                    }
                }
                break;
            case 2:     //判读戴镜右眼，戴镜左眼，并提示遮右眼
                // Same step as case 0 for slots 2 and 3: an empty slot 3 moves testNum to 3,
                // otherwise the completion check runs.
                tvGlassRight.setText(results.get(testNum));

                //判断戴镜左眼是否已完成
                if (results.get(3).equals("")) {
                    testNum ++;
                    tvGlassLeft.setText("测试中");
                    Toast.makeText(this,"戴镜右眼测试完成，请遮右眼",Toast.LENGTH_LONG).show();
                    soundPool.play(glassCompleteId, 1, 1, 1, 0, 1);
                    Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
                    vibrator.vibrate(1 * 1000);
                } else {
                    if (canGoResult()) {
                        goResultActivity();
                    }
                }
                break;
            default:    //判断能否跳转结果
                // testNum 3 lands here; the label shows the result and then the completion check
                // runs.
                tvGlassLeft.setText(results.get(testNum));
                if (canGoResult()) {
                    goResultActivity();
                }
                break;
        }

        //通知开始下一个
        startNextServer();
    }

    /**
     * Asks before overwriting a filled slot. Yes points testNum at index and tells the server to
     * start, and the old result stays in results until a new one replaces it. No does nothing, so
     * a label cleared by resetTestingStatus just before stays cleared and testNum is unchanged.
     */
    private void showRetestWindow(TextView textView,int index) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否重新测试？");
        builder.setCancelable(false);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener()  {
            public  void  onClick(DialogInterface dialog,  int  which)  {
                textView.setText("测试中");
                testNum = index;
                startNextServer();
            }
        });
        builder.setNegativeButton("否", new  DialogInterface.OnClickListener()  {
            public  void  onClick(DialogInterface dialog,  int  which)  {

            }
        });
        if (!this.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Clears the 测试中 marker on the slot testNum points at, so switching slots leaves only one
     * label marked; a label holding a real result is left alone.
     */
    private void resetTestingStatus() {
        switch (testNum) {
            case 0:
                if (tvEyeRight.getText().equals("测试中")) {
                    tvEyeRight.setText("");
                }
                break;
            case 1:
                if (tvEyeLeft.getText().equals("测试中")) {
                    tvEyeLeft.setText("");
                }
                break;
            case 2:
                if (tvGlassRight.getText().equals("测试中")) {
                    tvGlassRight.setText("");
                }
                break;
            case 3:
                if (tvGlassLeft.getText().equals("测试中")) {
                    tvGlassLeft.setText("");
                }
                break;
        }
    }

    /**
     * Returns true only when every slot it checks is non-empty: all four while isTestGlassVisual
     * is true, only 0 and 1 otherwise. Example: results A, B, "", "" give false with glasses
     * testing on and true with it off.
     */
    private boolean canGoResult() {

        if (isTestGlassVisual) {
            boolean canGoResult = true;
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).equals("")) {
                    canGoResult = false;
                }
            }
            return canGoResult;
        } else {
            boolean canGoResult = true;
            for (int i = 0; i < 2; i++) {
                if (results.get(i).equals("")) {
                    canGoResult = false;
                }
            }
            return canGoResult;
        }
    }

    /**
     * Empty slots are sent as 未测试 so the result screen gets four strings; toArray makes a new
     * array, so clearing results afterwards leaves the extra intact. Labels and testNum are reset
     * first, so the next round starts at slot 0 with its label marked.
     */
    private void goResultActivity() {
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).equals("")) {
                results.set(i,"未测试");
            }
        }
        testNum = 0;
        tvEyeRight.setText("测试中");
        tvEyeLeft.setText("");
        tvGlassRight.setText("");
        tvGlassLeft.setText("");

        String [] stringArray = results.toArray(new String[results.size()]);

        startActivityForResult(new Intent(this, VisualChartControlResultActivity.class)
                .putExtra("results", stringArray),1003);

        for (int i = 0; i < results.size(); i++) {
            results.set(i,"");
        }
    }

    /**
     * Maps remote-control keys to direction codes: DPAD_LEFT 0, MEDIA_NEXT 1, DPAD_RIGHT 2,
     * MEDIA_PREVIOUS 3, PLAY_PAUSE 4. Each goes through isValidAction, and with pattern 2 the keys
     * for 0, 2 and 4 are ignored, matching the buttons hidden by initPattern. These keys return
     * true even when throttled, so they aren't passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (isValidAction()) {
                if (patternIndex != 2) {
                    soundPool.play(btnId, 1, 1, 1, 0, 1);
                    directionalControl(0);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            if (isValidAction()) {

                soundPool.play(btnId, 1, 1, 1, 0, 1);
                directionalControl(1);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (isValidAction()) {
                if (patternIndex != 2) {
                    soundPool.play(btnId, 1, 1, 1, 0, 1);
                    directionalControl(2);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            if (isValidAction()) {
                soundPool.play(btnId, 1, 1, 1, 0, 1);
                directionalControl(3);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (isValidAction()) {
                if (patternIndex != 2) {
                    soundPool.play(btnId, 1, 1, 1, 0, 1);
                    directionalControl(4);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            SocketManager.getInstance().release();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Options dialog, built on first use by showOthersWindow and reused afterwards.
     */
    private AlertDialog alert = null;

    /**
     * Builds the dialog once: a four-column grid of Config.othersList whose highlighted entry is
     * the one matching tvOthers' text when the row binds. Picking an entry writes it into
     * tvOthers, which onClick then records instead of a chart entry, and closes the dialog.
     */
    private void showOthersWindow() {
        if (alert == null) {
            View popupView = View.inflate(this, R.layout.view_options_layout, null);
            alert = new AlertDialog.Builder(this, R.style.dialog)
                    .setView(popupView).setCancelable(true).create();
            RecyclerView rvOptions = popupView.findViewById(R.id.rv_options);
            rvOptions.setLayoutManager(new GridLayoutManager(this,4));
            BaseQuickAdapter adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_chart,Config.othersList) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    helper.setText(R.id.tv_name, item);
                    TextView tvName = helper.getView(R.id.tv_name);
                    if (item.equals(tvOthers.getText())) {
                        tvName.setBackground(getResources().getDrawable(R.drawable.shape_reading_btn_green_radius20));
                        tvName.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        tvName.setBackground(getResources().getDrawable(R.drawable.shape_reading_btn_gray_radius20));
                        tvName.setTextColor(Color.parseColor("#ff666666"));
                    }
                }
            };

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    tvOthers.setText(Config.othersList.get(position));
                    alert.dismiss();
                }
            });

            adapter.bindToRecyclerView(rvOptions);
            alert.getWindow().setGravity(Gravity.BOTTOM);
        }
        // Width and height are set on the window's attributes after show(), so the dialog spans
        // the screen width at the bottom.
        if (!this.isFinishing() && !alert.isShowing()) {
            alert.show();
            //设置弹出框宽高
            WindowManager.LayoutParams params = alert.getWindow().getAttributes();  //获取对话框当前的参数值
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            alert.getWindow().setAttributes(params);     //设置生效
        }
    }

    /**
     * Throttles hardware keys: a press counts only if more than Config.timeInterval ms passed
     * since the last counted press, and only counted presses update mLastClickTime. With an
     * interval of 500, presses at 1000, 1300 and 1600 ms are taken, dropped, taken.
     */
    private boolean isValidAction() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastClickTime) > Config.timeInterval) {
            mLastClickTime = currentTime;
            return true;
        } else {
            return false;
        }
    }


}
