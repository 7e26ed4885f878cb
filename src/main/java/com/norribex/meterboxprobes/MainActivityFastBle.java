/*
 * Runs the app's main screen: it scans for meters whose advertised names match a fixed list,
 * connects each one it finds, subscribes to the notify characteristic of the main service and
 * keeps writing a data request until a parsed reading comes back. Raw notify frames go to
 * dtAllBLE_Unit, and the bytes its callback returns go to meterdata.LoadData, whose onMeterData
 * callback registers the meter and hands the reading to showDataContent on the UI thread. From
 * there addValue stores the reading per meter in showMap, unitMap, valueMap and holdMap and
 * rebuilds flat lists for the mode fragment in currentFragment, either at once or, while
 * recording, on each tick of a sampling timer. Startup order matters: views and the tab are set up
 * before the BLE callbacks are registered, and scanning uses the rule that setScanRule installs
 * after the needed permissions are granted.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.LeftViewAdapter;
import com.norribex.meterboxprobes.adapter.RightViewAdapter;
import com.norribex.meterboxprobes.afastble.FastBleBaseData;
import com.norribex.meterboxprobes.afastble.FastBleDT72AllBLE_Unit;
import com.norribex.meterboxprobes.afastble.FastBleMeterDataCallback;
import com.norribex.meterboxprobes.afastble.FastMeterDataClass;
import com.norribex.meterboxprobes.analysis.AlarmData;
import com.norribex.meterboxprobes.analysis.CalibrationData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.analysis.SerializableMap;
import com.norribex.meterboxprobes.base.AppConfig;
import com.norribex.meterboxprobes.base.BaseSupportActivity;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.bean.MeterboxEvent;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.comm.ObserverManager;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.devicetype.DeviceType;
import com.norribex.meterboxprobes.devicetype.DeviceTypeUtil;
import com.norribex.meterboxprobes.leftfragment.LeftEightFragment;
import com.norribex.meterboxprobes.leftfragment.LeftFiveFragment;
import com.norribex.meterboxprobes.leftfragment.LeftFourFragment;
import com.norribex.meterboxprobes.leftfragment.LeftNineFragment;
import com.norribex.meterboxprobes.leftfragment.LeftOneFragment;
import com.norribex.meterboxprobes.leftfragment.LeftSevenFragment;
import com.norribex.meterboxprobes.leftfragment.LeftSixFragment;
import com.norribex.meterboxprobes.leftfragment.LeftThreeFragment;
import com.norribex.meterboxprobes.leftfragment.LeftTwoFragment;
import com.norribex.meterboxprobes.listener.OnBleSelectDeviceCallback;
import com.norribex.meterboxprobes.listener.OnStartRecordListener;
import com.norribex.meterboxprobes.rightfragment.AboutActivity;
import com.norribex.meterboxprobes.rightfragment.FastDeviceInfoActivity;
import com.norribex.meterboxprobes.rightfragment.LanguageActivity;
import com.norribex.meterboxprobes.rightfragment.PdfViewActivity;
import com.norribex.meterboxprobes.rightfragment.RateActivity;
import com.norribex.meterboxprobes.rightfragment.Store;
import com.norribex.meterboxprobes.view.CustomAlertDialog;
import com.norribex.meterboxprobes.view.DeviceListPopWindow;
import com.norribex.meterboxprobes.view.RightArrayActivity;
import com.norribex.meterboxprobes.view.SearchDialogFragment;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tjy.Tools.log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivityFastBle extends BaseSupportActivity implements View.OnClickListener, DrawerLayout.DrawerListener, OnBleSelectDeviceCallback {
    private String tag = this.getClass().getSimpleName();
    /**
     * Request code sent with the location-settings screen opened from the GPS dialog in
     * onPermissionGranted.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    /**
     * Request code for the location request made below Android 12; onRequestPermissionsResult acts
     * only on results carrying this code.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    /**
     * Window for the double back press in onBackPressed: a second press within 2000 ms of the one
     * stored in TOUCH_TIME finishes the activity. With presses at 10000 and 11500 ms the gap is
     * 1500 ms and the screen closes; a second press at 12500 ms would only store a new time and
     * show the hint again.
     */
    private static final long WAIT_TIME = 2000;
    private long TOUCH_TIME = 0;

    private ImageView toolbarLeftView;
    private ImageView toolbarRightView;
    private TextView toolbartitle;
    private Toolbar toolbar;
    private ListView leftListView;
    private ListView rightListView;
    private DrawerLayout drawer;

    /**
     * 选择按钮
     */
    private boolean openLeft = false;
    /**
     * Set by openLeftLayout, openRightLayout and onClick as the drawers open and close; the drawer
     * state itself is read back from DrawerLayout with isDrawerOpen.
     */
    private boolean openRight = false;
    private boolean selectLeft = false;

    /**
     * Checked by the left toolbar button, which opens the left drawer only while this is false; a
     * choice in the left list sets it false and selectLeft true.
     */
    private boolean selectRight = false;

    /**
     * Mode titles from resources; a left-list position doubles as the index into this array, so
     * its order must match the cases of the left-list handler and of setTabSelection.
     */
    private String[] leftArray;
    /**
     * Menu entries for the right drawer; positions 0 to 3 are mapped to screens in the right-list
     * click handler.
     */
    private String[] rightArray;

    private LayoutInflater inflater;
    private LeftOneFragment leftOneFragment;
    private LeftTwoFragment leftTwoFragment;
    private LeftThreeFragment leftThreeFragment;
    private LeftFourFragment leftFourFragment;

    private LeftFiveFragment leftFiveFragment;
    private LeftSixFragment leftSixFragment;
    private LeftSevenFragment leftSevenFragment;
    private LeftEightFragment leftEightFragment;
    private LeftNineFragment leftNineFragment;

    private FrameLayout fl;
    private FragmentTransaction ft;

    /**
     * Index of the tab chosen in the left list; saved in onSaveInstanceState and passed to
     * setTabSelection after recreation.
     */
    private int fragPosition;

    /**
     * The mode screen that receives readings and connection state; setTabSelection and the
     * left-list handler replace it, and addValue returns early while it is null.
     */
    private BaseSupportFragment currentFragment;
    /**
     * True while the shown mode reports that recording is on. While set, showDataContent leaves
     * display to the sampling timer, the toolbar buttons ask to stop recording, and the device
     * popup does not open device details.
     */
    private boolean onStart;


    /**
     * Title of the chosen mode; the left toolbar button restores it when the right drawer is
     * closed, unless it is empty.
     */
    private String currentLeftTile = "";
    /**
     * Position in leftArray of the chosen mode, used to restore the toolbar title after either
     * drawer closes.
     */
    private int currentLeftPosition = 0;


    /**
     * Label that opens the device popup; it shows the last registered meter or the default list
     * text.
     */
    private TextView device_list_tv;
    private TextView device_search;
    /**
     * Row of the device popup that only dismisses it. After a meter is registered it is set to the
     * last index of deviceList; any other row opens the details of the dt72Devices entry at that
     * index.
     */
    private int popCloseIndex = 0;
    /**
     * Device popup; it is given deviceList and addressList, and rows are added and removed through
     * updateDeviceList and updateRemoveDevice.
     */
    private DeviceListPopWindow popView;
    private View device_list_line;

    /**
     * Created once in onCreate and shown again for every search; the scan and connect callbacks
     * write their results into it.
     */
    private SearchDialogFragment searchDialogFragment;
    /**
     * Main-looper handler for the 500 ms delays between BLE steps, so each delayed step runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Flat lists handed to the mode screen. addValue clears and refills them from the per-meter
     * maps each time, so after each call they cover all stored meters of the mode, one entry per
     * reading.
     */
    private ArrayList<String> unitValues;
    private ArrayList<String> dataShows;
    private ArrayList<String> deviceValues;
    private ArrayList<Float> dataValues;
    private ArrayList<Boolean> holdList;

    /**
     * Registered meters, filled in onMeterData: the first meter is appended and each later new one
     * is inserted at index 0. onDisConnected finds a meter's row through dt72DeviceMap, keyed by
     * MAC.
     */
    private ArrayList<Class_DT72Device> dt72Devices;
    private Map<String, Class_DT72Device> dt72DeviceMap;
    /**
     * Meters that have delivered a reading to addValue, newest at index 0; the device popup and
     * onDisConnected also index into it.
     */
    private ArrayList<BleDevice> deviceArrayList;
    /**
     * Latest display strings, units, numbers and hold flags per meter, keyed by BleDevice. Each
     * new reading replaces its meter's entry and onDisConnected drops all four; hold flags are
     * stored only on tabs one and two.
     */
    private Map<BleDevice, ArrayList<String>> showMap;
    private Map<BleDevice, ArrayList<String>> unitMap;
    private Map<BleDevice, ArrayList<Float>> valueMap;

    private Map<BleDevice, ArrayList<Boolean>> holdMap;


    /**
     * what codes for messageHandler; the sampling tick uses UpdataDT72DataView, declared further
     * down with value 1.
     */
    private final int sendInfoOrder = 110;
    private final int sendDataOrder = 120;
    private final int sendScanOrder = 130;

    /**
     * Shared parser instance; initBleAnyscListener sets its data callback, and its command arrays
     * are what gets written to the meters.
     */
    FastMeterDataClass meterdata;

    /**
     * Newest parsed reading, set on the UI thread by showDataContent and sent to addValue by each
     * sampling tick.
     */
    private FastBleBaseData lastMulDataObj;

    /**
     * Time stamp kept by test(), moved forward when more than overtime milliseconds have passed.
     */
    protected long readtime;

    private int overtime = 10000;
    /**
     * Sampling interval in milliseconds for StartTimer; onResume derives it from the configured
     * sample rate in seconds.
     */
    private int sampleNuber;
    /**
     * Set just before recreate() for a language change so that onDestroy leaves the BLE
     * connections and BleManager running.
     */
    private boolean changeLanguage;
    /**
     * Collects notify frames per meter; its callback passes the bytes to meterdata for parsing.
     */
    private FastBleDT72AllBLE_Unit dtAllBLE_Unit;

    /**
     * Created while the activity is built on the main thread, so this handler runs addValue and
     * the write requests on the UI thread.
     */
    private final Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A sampling tick from StartTimer: obj is lastMulDataObj as it was at the tick,
                // and may be null.
                case UpdataDT72DataView:
                    FastBleBaseData ddVO = (FastBleBaseData) msg.obj;
                    addValue(ddVO);
                    break;
                case sendInfoOrder:
                    // Each message queues the next one 2000 ms later and logs the name command as
                    // hex; the loop runs until its messages are removed, as onDestroy does.
                    messageHandler.sendEmptyMessageDelayed(sendInfoOrder, 2000);
                    log.e("发送获取Info的命令====---onMeterName--" + BleUtil.dec_hex(meterdata.getMeterName_CMD()));
                    break;
                // A sendDataOrder message writes the data command to the device in obj and queues
                // another for the same device 1000 ms later, until onMeterData removes it.
                case sendDataOrder:
                    BleDevice bleDevice = (BleDevice) msg.obj;
                    mateWriteBluetoothGattServiceAndBluetoothGattCharacteristic(bleDevice, meterdata.getMeterData_CMD());
                    // The device rides in obj so onMeterData can cancel just this meter's loop
                    // with removeMessages(sendDataOrder, bleDevice). Handler compares obj by
                    // reference, so the same BleDevice instance must reach both calls. The write
                    // is posted 500 ms later by the call above, so requests go out 500, 1500 and
                    // 2500 ms after the first message.
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(sendDataOrder, bleDevice), 1000);
                    if (bleDevice != null)
                        log.e(bleDevice.getName() + "===发送获取实时Data的命令====---onMeterName--" + BleUtil.dec_hex(meterdata.getMeterData_CMD()));
                    break;
            }
        }
    };

    /**
     * Tags of the first four tabs; setTabSelection adds each fragment under its tag and onCreate
     * finds them again by it after recreation. Tabs 4 to 8 are not tagged and are started on the
     * fragment stack instead.
     */
    private final String tag1 = "LeftOneFragment";
    private final String tag2 = "LeftTwoFragment";
    private final String tag3 = "LeftThreeFragment";
    private final String tag4 = "LeftFourFragment";

    private BaseSupportFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only on API 26, and only when the window theme is translucent or floating, the stored
        // orientation is cleared before super.onCreate sets up the activity.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()){
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout is inflated with the stored
        // language.
        changeAppLanguage();
        setContentView(R.layout.activity_main);
        // Registered here for updateLanguage and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // On a new instance the field is still 0 here, so this sets 2000 ms; onResume, which
        // follows, sets the configured value scaled to milliseconds.
        if (sampleNuber == 0) {
            sampleNuber = 2 * 1000;
        } else {
            sampleNuber = MeterBoxPorConfig.getInstance().getREEPSample();
        }
        searchDialogFragment = new SearchDialogFragment();

        unitValues = new ArrayList<>();
        dataShows = new ArrayList<>();
        deviceValues = new ArrayList<>();
        dataValues = new ArrayList<>();
        holdList = new ArrayList<>();

        dt72Devices = new ArrayList<>();
        dt72DeviceMap = new HashMap<>();
        deviceArrayList = new ArrayList<>();


        showMap = new HashMap<>();
        unitMap = new HashMap<>();
        valueMap = new HashMap<>();
        holdMap = new HashMap<>();
        if (savedInstanceState != null) {
            fragPosition = savedInstanceState.getInt("fragPosition");
            // The tabs that super.onCreate restored are taken over, not added a second time.
            leftOneFragment = (LeftOneFragment) getSupportFragmentManager().findFragmentByTag(tag1);
            leftTwoFragment = (LeftTwoFragment) getSupportFragmentManager().findFragmentByTag(tag2);
            leftThreeFragment = (LeftThreeFragment) getSupportFragmentManager().findFragmentByTag(tag3);
            leftFourFragment = (LeftFourFragment) getSupportFragmentManager().findFragmentByTag(tag4);
        }
        // Order matters: initBarAndDrawer finds toolbartitle before initListView writes it,
        // initContentView finds device_search and creates popView before setTabSelection's
        // listener and the BLE callbacks use them, and setTabSelection sets currentFragment before
        // any reading can arrive.
        initBarAndDrawer();
        initListView();
        initContentView();
        setTabSelection(fragPosition);
        // BleManager is set up and the data callbacks registered before permissions are requested,
        // since a grant calls setScanRule on BleManager right away.
        initFastBleLib();
        checkPermissions();

    }

    /**
     * Rebuilds the connected section of the search dialog from BleManager's connected devices;
     * with none connected the dialog is left as it was.
     */
    private void showConnectedDevice() {
        List<BleDevice> connectedDevices = BleManager.getInstance().getAllConnectedDevice();
        if (connectedDevices != null && connectedDevices.size() > 0) {
            searchDialogFragment.clearConnectedDevice();
            for (BleDevice bleDevice : connectedDevices) {
                searchDialogFragment.addDevice(bleDevice);
            }
            searchDialogFragment.notifyDataSetChanged();
        }
    }

    /**
     * Asks for the permissions scanning needs and installs the scan rule once they are granted. A
     * disabled adapter only triggers a toast; the request still goes ahead.
     */
    private void checkPermissions() {
        BluetoothAdapter bluetoothAdapter;
        // From API 29 the adapter is taken from BluetoothManager; earlier versions use the static
        // default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
        }

        // From API 31 the Bluetooth permission group is requested together with location, camera
        // and media-image access. setScanRule runs only when every permission was granted, and a
        // toast appears only when a permission is denied for good.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            //android 13
            XXPermissions.with(this)
                    .permission(Permission.Group.BLUETOOTH)
                    .permission(Permission.READ_MEDIA_IMAGES)
                    .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION, Permission.CAMERA)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                setScanRule();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                Toast.makeText(MainActivityFastBle.this, R.string.permission_denied2, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //android 12
            XXPermissions.with(this).permission(Permission.Group.BLUETOOTH)
                    .permission(Permission.READ_MEDIA_IMAGES)
                    .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION, Permission.CAMERA)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                setScanRule();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                Toast.makeText(MainActivityFastBle.this, R.string.permission_denied2, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            // Below API 31 only fine location is needed: if already held it goes straight to
            // onPermissionGranted, otherwise a runtime request follows and its result returns
            // through onRequestPermissionsResult.
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permission);
                } else {
                    deniedPermissions.add(permission);
                }
            }
            if (!deniedPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                        REQUEST_CODE_PERMISSION_LOCATION);
            }
        }
    }


    /**
     * Handles a granted permission; only fine location is acted on. With GPS off, a dialog that
     * cannot be dismissed offers the location settings or, on cancel, closes the activity; with
     * GPS on the scan rule is installed at once.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (!checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    setScanRule();
                }
                break;
        }
    }

    /**
     * True only when a LocationManager exists and its GPS provider is on; the network provider is
     * not checked. startSearch and SearchState both require it.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Sets BleManager limits: up to 5 reconnect attempts 3000 ms apart, 15000 ms to connect and
     * 5000 ms per operation, then registers the parsing callbacks.
     */
    private void initFastBleLib() {
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(5, 3000)
                .setConnectOverTime(15000)
                .setOperateTimeout(5000);

        initBleAnyscListener();
    }


    /**
     * Limits scans to devices whose names match the listed names, with fuzzy matching switched on
     * by the first argument, and without auto-connect; connecting is done by startScan itself.
     */
    private void setScanRule() {
        String[] names = {"R1600", "R1605", "R1610", "R1620", "R1630", "R1640", "R1650", "R1660", "R1670", "R1675",};
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, names)
                .setAutoConnect(false)
                .setScanTimeOut(0)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Starts a scan that fills the search dialog and connects each device it reports.
     * onScanStarted empties the dialog's scan list, onScanning adds the device and connects it 500
     * ms later unless it is already connected, and onScanFinished tells the dialog only if it is
     * visible.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

                searchDialogFragment.clearScanDevice();
                searchDialogFragment.notifyDataSetChanged();

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(final BleDevice bleDevice) {
                try {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the delay ends, because the same device may have
                            // connected in the meantime.
                            if (!BleManager.getInstance().isConnected(bleDevice)) {
                                connect(bleDevice);

                            }
                        }
                    }, 500);
                    searchDialogFragment.addDevice(bleDevice);
                    searchDialogFragment.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (searchDialogFragment.isVisible()) {
                    searchDialogFragment.onScanFinished();
                }
            }
        });
    }

    /**
     * Finds the notify characteristic of the main service on a connected meter and subscribes to
     * it 500 ms later. UUIDs are compared as text and UUID.toString() is lowercase, so the
     * AppConfig strings must be lowercase to match. With no GATT, no services or no match nothing
     * happens, and no data loop starts for that meter.
     */
    private void mateBluetoothGattServiceAndBluetoothGattCharacteristic(BleDevice bleDevice) {

        BluetoothGatt bluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (bluetoothGatt != null && bluetoothGatt.getServices() != null && bluetoothGatt.getServices().size() > 0) {
            final List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
            for (BluetoothGattService service : serviceList) {
                if (service.getUuid().toString().equals(AppConfig.UUID_Main_Service)) {
                    List<BluetoothGattCharacteristic> characteristicsList = service.getCharacteristics();
                    for (final BluetoothGattCharacteristic characteristic : characteristicsList) {
                        //两个标识都有，那就要通过这个特征来操作Notify方法了
                        int charaProp = characteristic.getProperties();
                        if (characteristic.getUuid().toString().equals(AppConfig.UUID_Main_Service_Characteristic_Notify)) {
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fastBleNotify(bleDevice, service, characteristic);
                                    }
                                }, 500);

                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Writes data to the write characteristic of the main service, 500 ms after the call. The
     * characteristic must report PROPERTY_WRITE; one offering only write-without-response is
     * skipped and nothing is sent.
     */
    private void mateWriteBluetoothGattServiceAndBluetoothGattCharacteristic(BleDevice bleDevice, byte[] data) {

        BluetoothGatt bluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (bluetoothGatt != null && bluetoothGatt.getServices() != null && bluetoothGatt.getServices().size() > 0) {
            final List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
            for (BluetoothGattService service : serviceList) {
                if (service.getUuid().toString().equals(AppConfig.UUID_Main_Service)) {
                    List<BluetoothGattCharacteristic> characteristicsList = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristicsList) {
                        int charaProp = characteristic.getProperties();
                        if (characteristic.getUuid().toString().equals(AppConfig.UUID_Main_Service_Characteristic_Write)) {
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fastBleWrite(bleDevice, data, service, characteristic);
                                    }
                                }, 500);
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Connects one meter and wires its connection events into the dialog, the device lists and the
     * per-meter maps. A failed connect cancels the current scan and starts a new one 500 ms later,
     * so scanning resumes by itself.
     */
    private void connect(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {

                searchDialogFragment.updateDeviceState(bleDevice);

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                BleManager.getInstance().cancelScan();

                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan();

                    }
                }, 500);
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Service matching waits 500 ms after the connect callback before it reads the
                // GATT services.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mateBluetoothGattServiceAndBluetoothGattCharacteristic(bleDevice);
                    }
                }, 500);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Runs for requested and unexpected disconnects alike; the popup row goes first,
                // then the label and the per-meter data.
                popView.updateRemoveDevice(device.getName(), device.getMac());
                if (deviceList != null && deviceList.size() > 0) {
                    if (deviceList.contains(device.getName())) {
                        deviceList.remove(device.getName());
                    }
                    // Entry 0 of deviceList is the close row, so a size of 1 means no meter is
                    // listed: recording state is cleared, the search button shown again and the
                    // sampling timer stopped. Otherwise the label shows entry 0.
                    if (deviceList.size() == 1) {
                        device_list_tv.setText(R.string.device_list);
                        onStart = false;
                        if (device_search != null) {
                            device_search.setVisibility(onStart ? View.INVISIBLE : View.VISIBLE);
                        }
                        StopTimer();
                    } else {
                        device_list_tv.setText(deviceList.get(0));
                    }
                }
                // Removes the meter from the device lists and from showMap, valueMap, unitMap and holdMap,
                // so the next addValue rebuild no longer shows its values. When the last meter
                // goes, the visible mode screen is reset as well.
                if (deviceArrayList != null && device != null) {
                    if (deviceArrayList.contains(device)) {
                        dt72Devices.remove(dt72DeviceMap.get(device.getMac()));
                        dt72DeviceMap.remove(device.getMac());
                        deviceArrayList.remove(device);
                        showMap.remove(device);
                        valueMap.remove(device);
                        unitMap.remove(device);
                        holdMap.remove(device);
                        if (deviceArrayList.size() == 0) {
                            StopTimer();
                            // With no meters left the screen is marked disconnected; only tabs
                            // one, two and four are reset, and only tab one is told that all
                            // meters are gone.
                            currentFragment.setConnectState(false);
                            if (currentFragment instanceof LeftOneFragment) {
                                leftOneFragment.reset();
                                leftOneFragment.setDisconnectAll(true);
                            } else if (currentFragment instanceof LeftTwoFragment) {
                                leftTwoFragment.reset();
                            } else if (currentFragment instanceof LeftFourFragment) {
                                leftFourFragment.reset();
                            }
                        }
                    }
                }
                // Cancels any running scan and passes the device to ObserverManager's observers.
                BleManager.getInstance().cancelScan();
                ObserverManager.getInstance().notifyObserver(device);

            }
        });
    }


    /**
     * Asks for a new MTU; both results are ignored.
     */
    private void setFastBleMtu(BleDevice mBleDevice, int mtu) {
        BleManager.getInstance().setMtu(mBleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
            }

            @Override
            public void onMtuChanged(int mtu) {
            }
        });

    }

    /**
     * Queues a write through BleManager with splitting on, so data longer than one packet goes out
     * in several, spaced 500 ms apart and without waiting for each packet's success. Both results
     * are ignored; while the sendDataOrder loop runs, the next message sends the request again.
     */
    final void fastBleWrite(BleDevice mBleDevice, byte[] writedata, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        BleManager.getInstance().write(
                mBleDevice,
                service.getUuid().toString(),
                characteristic.getUuid().toString(),
                writedata, true, false, 500,
                new BleWriteCallback() {

                    @Override
                    public void onWriteFailure(BleException exception) {
                    }

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }
                });
    }

    /**
     * Stops notifications on the main service's notify characteristic.
     */
    private void fastBleStopNotify(BleDevice bleDevice) {
        BleManager.getInstance().stopNotify(
                bleDevice,
                AppConfig.UUID_Main_Service,
                AppConfig.UUID_Main_Service_Characteristic_Notify);

    }

    /**
     * Subscribes to a meter's notifications and decides what to do with each frame. Success starts
     * this meter's data-request loop; the setCharacteristicNotification failure disconnects a
     * still-connected meter 500 ms later, which leads to onDisConnected.
     */
    private void fastBleNotify(BleDevice bleDevice, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

        BleManager.getInstance().notify(
                bleDevice,
                service.getUuid().toString(),
                characteristic.getUuid().toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Message message = Message.obtain();
                        // First sendDataOrder message for this meter after 500 ms; messageHandler
                        // keeps it repeating until onMeterData removes it.
                        message.what = sendDataOrder;
                        message.obj = bleDevice;
                        messageHandler.sendMessageDelayed(message, 500);

                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (exception.toString().contains("gatt setCharacteristicNotification fail")) {
                                    if (BleManager.getInstance().isConnected(bleDevice)) {
                                        BleManager.getInstance().clearCharacterCallback(bleDevice);
                                        BleManager.getInstance().disconnect(bleDevice);
                                    }
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        log.e(bleDevice.getName() + "BleManager====onMeterName====broadcastUpdate========D5B1=" + BleUtil.dec_hex(data));
                        // Every frame goes to the collector, whose callback passes bytes on to
                        // meterdata for parsing.
                        if (dtAllBLE_Unit != null)
                            dtAllBLE_Unit.AddBytes(bleDevice, data);
                        // With AppConfig.r16 set, the raw frame is also broadcast when it passes
                        // any of the three checks below. They run one after another, so a frame
                        // meeting two of them is broadcast twice.
                        if (AppConfig.r16) {
                            if (BleUtil.dec_hex(data).contains("D5B0")) {
                                broadcastUpdate(data);
                            }
                        }
                        if (AppConfig.r16) {
                            // The length check keeps data[3], the fourth byte, in range; it is
                            // compared as a signed Java byte.
                            if (data.length > 3) {
                                if (data[3] == -52 || data[3] == -51 || data[3] == -94) {
                                    broadcastUpdate(data);
                                }
                            }
                        }
                        if (AppConfig.r16) {
                            if (BleUtil.dec_hex(data).contains("D5A30D")
                                    || BleUtil.dec_hex(data).contains("D5CF0D")
                                    || BleUtil.dec_hex(data).contains("D5F10D")
                                    || BleUtil.dec_hex(data).contains("D5F10D")
                                    || BleUtil.dec_hex(data).contains("D5CB0D")
                                    || BleUtil.dec_hex(data).contains("D5CE0D")) {
                                broadcastUpdate(data);
                            }
                        }
                    }
                });

    }

    /**
     * Indication variant of fastBleNotify: after a successful subscribe it writes the data command
     * on the same characteristic 500 ms later, and each frame goes to the collector.
     */
    private void fastBleIndicate(BleDevice bleDevice, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

        BleManager.getInstance().indicate(
                bleDevice,
                service.getUuid().toString(),
                characteristic.getUuid().toString(),
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fastBleWrite(bleDevice, meterdata.getMeterData_CMD(), service, characteristic);
                            }
                        }, 500);
                    }

                    @Override
                    public void onIndicateFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        dtAllBLE_Unit.AddBytes(bleDevice, data);
                    }
                });
    }


    /**
     * Gets the parser and collector singletons once and sets their callbacks. It runs from
     * initFastBleLib and again on every onResume, each time setting callbacks bound to this
     * activity.
     */
    private void initBleAnyscListener() {
        if (meterdata == null) {
            meterdata = FastMeterDataClass.getInstance();
        }
        if (dtAllBLE_Unit == null) {
            dtAllBLE_Unit = FastBleDT72AllBLE_Unit.getInstance();
        }

        meterdata.setOnDataCallback(new FastBleMeterDataCallback() {
            @Override
            public void onMeterData(FastBleBaseData ddVO) {
            }


            // Called once a reading has been parsed. It stops the meter's request loop, registers
            // the meter the first time its name is seen and hands the reading on for display.
            @Override
            public void onMeterData(BleDevice bleDevice, FastBleBaseData ddVO) {
                log.e(ddVO.toString() + "===========broadcastUpdate========" + bleDevice.getName());
                // Same BleDevice instance that fastBleNotify put in the message, so only this
                // meter's loop stops.
                messageHandler.removeMessages(sendDataOrder, bleDevice);
                // Names must be at least 6 characters or the substrings throw. The first five
                // characters become the device name, the sixth is skipped and the rest becomes the
                // serial: ABCDE_0042 gives ABCDE with length 5 and serial 0042 with length 4.
                // Firmware, cycle and battery get the fixed values shown.
                if (dt72Devices.size() == 0) {
                    Class_DT72Device deviceInfo = new Class_DT72Device();
                    deviceInfo.setFullName(bleDevice.getName());
                    deviceInfo.setFirmware("1");
                    deviceInfo.setCycle(1000);
                    deviceInfo.setBattery(100);
                    deviceInfo.setDataLength(0);
                    deviceInfo.setDeviceLength(bleDevice.getName().substring(0, 5).length());
                    deviceInfo.setSerialLength(bleDevice.getName().substring(6, bleDevice.getName().length()).length());
                    deviceInfo.setDeviceName(bleDevice.getName().substring(0, 5));
                    deviceInfo.setSerialName(bleDevice.getName().substring(6, bleDevice.getName().length()));
                    deviceInfo.setFullName(bleDevice.getName());
                    deviceInfo.setBleDevice(bleDevice);
                    dt72Devices.add(deviceInfo);
                    dt72DeviceMap.put(bleDevice.getMac(), deviceInfo);

                    currentFragment.setConnectedDevice(dt72Devices);
                    popView.updateDeviceList(bleDevice.getName(), bleDevice.getMac());
                    device_list_tv.setText(bleDevice.getName());
                    // Points the popup's close index at the last row of deviceList as it is after
                    // the popup update.
                    popCloseIndex = deviceList.size() - 1;
                    if (searchDialogFragment != null) {
                        if (searchDialogFragment.isVisible()) {
                            bleDevice.setConnected(true);
                            searchDialogFragment.updateDeviceState(bleDevice);
                        }
                    }
                } else {
                    // Meters are matched by full name, not MAC; a new name goes to the front of
                    // dt72Devices, while the first meter was appended.
                    ArrayList<String> names = new ArrayList<>();
                    for (Class_DT72Device device : dt72Devices) {
                        names.add(device.getFullName());
                    }
                    if (!names.contains(bleDevice.getName())) {
                        Class_DT72Device deviceInfo = new Class_DT72Device();
                        deviceInfo.setFullName(bleDevice.getName());
                        deviceInfo.setFirmware("1");
                        deviceInfo.setCycle(1000);
                        deviceInfo.setBattery(100);
                        deviceInfo.setDataLength(0);
                        deviceInfo.setDeviceLength(bleDevice.getName().substring(0, 5).length());
                        deviceInfo.setSerialLength(bleDevice.getName().substring(6, bleDevice.getName().length()).length());
                        deviceInfo.setDeviceName(bleDevice.getName().substring(0, 5));
                        deviceInfo.setSerialName(bleDevice.getName().substring(6, bleDevice.getName().length()));
                        deviceInfo.setFullName(bleDevice.getName());
                        deviceInfo.setBleDevice(bleDevice);
                        dt72Devices.add(0, deviceInfo);
                        dt72DeviceMap.put(bleDevice.getMac(), deviceInfo);

                        currentFragment.setConnectedDevice(dt72Devices);
                        popView.updateDeviceList(bleDevice.getName(), bleDevice.getMac());
                        device_list_tv.setText(bleDevice.getName());
                        popCloseIndex = deviceList.size() - 1;
                        if (searchDialogFragment != null) {
                            if (searchDialogFragment.isVisible()) {
                                bleDevice.setConnected(true);
                                searchDialogFragment.updateDeviceState(bleDevice);
                            }
                        }
                    }
                }

                // Test builds also broadcast the reading's text form under the obj extra.
                if (AppConfig.test) {
                    broadcastUpdate(ddVO);
                }
                // The BLE name is stored on the reading so addValue can tell its device type from
                // it.
                ddVO.setMeterName(bleDevice.getName());

                showDataContent(ddVO);
            }

            @Override
            public void onMeterName(BleDevice bleDevice, String Meter_Name) {

            }

            @Override
            public void onMeterName(String Meter_Name) {

            }

            @Override
            public void onMeterCalibrationData(CalibrationData cData) {

            }

            @Override
            public void onMeterByte(byte[] bytes) {

            }

            @Override
            public void onMeterR1675AlarmData(AlarmData alarmData) {
                // Alarm data is broadcast as bytes under the bledata extra.
                broadcastUpdate(alarmData);
            }

            @Override
            public void onMeterName(BleDevice device, String devicename, Class_DT72Device deviceInfo, byte[] bytes) {

            }
        });

        dtAllBLE_Unit.setBluetoothDataCallback(new FastBleDT72AllBLE_Unit.FastBleBluetoothDataCallback() {
            @Override
            public void onChangeBytes(byte[] bytes) {

            }

            // Bytes for one meter from the collector; LoadData parses them and answers through the
            // onMeterData callback above.
            @Override
            public void onChangeBytes(BleDevice bleDevice, byte[] bytes) {
                if (meterdata != null) {
                    meterdata.LoadData(bleDevice, bytes);
                }
            }

        });
    }

    /**
     * Asks the platform, by reflection on its internal window styleable and the hidden
     * ActivityInfo.isTranslucentOrFloating, whether this activity's theme is translucent or
     * floating. Any reflective failure is printed and reported as false.
     */
    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            int [] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Sets the orientation stored in the Activity's private mActivityInfo by reflection; returns
     * true on success and false, after printing the exception, when the field cannot be reached.
     */
    private boolean fixOrientation(){
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo)field.get(this);
            // SCREEN_ORIENTATION_UNSPECIFIED is set straight on the activity's own ActivityInfo.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches onCreate: on API 26 with a translucent or floating theme any requested orientation
     * is dropped, so the value cleared by fixOrientation stays.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Handles only the location request; each granted entry goes to onPermissionGranted and denied
     * entries are dropped without notice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i]);
                }
            }
        }
    }

    /**
     * Moves readtime to now once more than overtime (10000 ms) has passed: with readtime 0 a call
     * at 15000 ms sets it to 15000, and a call at 20000 ms then leaves it, since only 5000 ms
     * passed.
     */
    private void test() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - readtime > overtime) {
            readtime = currentTime;
        }
    }

    /**
     * Re-registers the callbacks and subscribes again to every connected meter, so each resume
     * starts a new notify request and, on success, a new request loop for each. It then reloads
     * the sample rate: 0 gives 2000 ms, 3 gives 3000 ms. A running timer keeps its old interval
     * until it is stopped and started again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initBleAnyscListener();

        List<BleDevice> list = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice bleDevice : list) {

            mateBluetoothGattServiceAndBluetoothGattCharacteristic(bleDevice);

        }

        if (MeterBoxPorConfig.getInstance().getREEPSample() == 0) {
            sampleNuber = 2 * 1000;
        } else {
            sampleNuber = MeterBoxPorConfig.getInstance().getREEPSample() * 1000;
        }
    }

    /**
     * The broadcasts share the BleUtil.DATA_OBJECT action and differ by extra: bledata carries raw
     * or alarm bytes, obj the text of a reading and obj72 the text of a device.
     */
    private void broadcastUpdate(AlarmData alarmData) {
        final Intent intent = new Intent(BleUtil.DATA_OBJECT);
        intent.putExtra("bledata", alarmData.getBytes());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(FastBleBaseData baseData) {
        final Intent intent = new Intent(BleUtil.DATA_OBJECT);
        intent.putExtra("obj", baseData.toString());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(Class_DT72Device deviceInfo) {
        final Intent intent = new Intent(BleUtil.DATA_OBJECT);
        intent.putExtra("obj72", deviceInfo.toString());
        sendBroadcast(intent);
    }


    private void broadcastUpdate(byte[] bytes) {
        final Intent intent = new Intent(BleUtil.DATA_OBJECT);
        intent.putExtra("bledata", bytes);
        log.e("=======broadcastUpdate========" + BleUtil.dec_hex(bytes));
        sendBroadcast(intent);
    }


    /**
     * Horizontal slide for fragments started on the fragment stack; setFragmentAnimator below
     * passes null to the base class whatever it is given.
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        super.setFragmentAnimator(null);
    }

    /**
     * Single-thread executor behind the sampling timer; StopTimer shuts it down but keeps the
     * reference, and StartTimer creates a new one when it finds it shut down.
     */
    private ScheduledExecutorService newScheduledThreadPool;
    private final int UpdataDT72DataView = 1;

    private void StartTimer() {
        // A running timer is left as it is, so a second start keeps the first interval and does
        // not double the ticks.
        if (this.newScheduledThreadPool == null || this.newScheduledThreadPool.isShutdown()) {
            this.newScheduledThreadPool = Executors.newScheduledThreadPool(1);
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = UpdataDT72DataView;
                    msg.obj = lastMulDataObj;
                    messageHandler.sendMessage(msg);
                }
            };
            //采样率开始
            log.e("------" + sampleNuber);
            // Every sampleNuber ms the newest reading, lastMulDataObj, is posted to
            // messageHandler as message UpdataDT72DataView. While recording, addValue therefore
            // runs once per tick at the sample rate, however fast the meter sends. The first tick
            // is immediate, so with 2000 ms the ticks fall at 0, 2000, 4000 ms. Before any reading
            // arrives obj is null, and addValue returns at once. sampleNuber must be above zero,
            // or scheduleAtFixedRate throws IllegalArgumentException.
            this.newScheduledThreadPool.scheduleAtFixedRate(timerTask, 0, sampleNuber, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Stores one reading for the shown mode and rebuilds the flat lists from the per-meter maps,
     * so the screen gets every stored meter's latest values each time. Tab one takes every meter;
     * tabs two, three and four act only on readings of their device type and skip others entirely;
     * other tabs ignore readings. List order follows map iteration, not deviceArrayList: with
     * meter A sending two readings and meter B one, dataShows has three entries and deviceValues
     * names A twice and B once.
     */
    private void addValue(FastBleBaseData dd72) {
        if (dd72 == null || dd72.getDevice() == null || currentFragment == null) return;
        if (currentFragment instanceof LeftOneFragment) {
            // New meters go to the front so deviceArrayList lists the newest first.
            if (deviceArrayList != null && !deviceArrayList.contains(dd72.getDevice()))
                deviceArrayList.add(0, dd72.getDevice());
            unitMap.put(dd72.getDevice(), dd72.getUnitList());
            valueMap.put(dd72.getDevice(), dd72.getValues());
            showMap.put(dd72.getDevice(), dd72.getValueList());
            holdMap.put(dd72.getDevice(), dd72.getHoldList());
            unitValues.clear();
            dataShows.clear();
            deviceValues.clear();
            dataValues.clear();
            holdList.clear();
            for (Map.Entry<BleDevice, ArrayList<Boolean>> entry : holdMap.entrySet()) {
                for (int i = 0; i < entry.getValue().size(); i++) {
                    holdList.add(entry.getValue().get(i));
                }
            }

            for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {
                for (int i = 0; i < entry.getValue().size(); i++) {
                    unitValues.add(entry.getValue().get(i));
                }
            }
            for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {
                for (Float value : entry.getValue()) {
                    dataValues.add(value);
                }
            }

            for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
                for (String s : entry.getValue()) {
                    dataShows.add(s);
                    deviceValues.add(entry.getKey().getName());
                }
            }
            currentFragment.setConnectedDeviceName(deviceValues);
            currentFragment.setConnectedDeviceValue(dataShows);
            currentFragment.setConnectedUnitValue(unitValues);
            currentFragment.setConnectState(true);

            // Tab one gets the lists through its own addValue as well as the setters above,
            // together with the device order and hold flags.
            leftOneFragment.addValue(deviceArrayList, deviceValues, dataShows, unitValues, dataValues, holdList);
        } else if (currentFragment instanceof LeftTwoFragment) {
            if (DeviceTypeUtil.getDeviceType(dd72.getMeterName()) == DeviceType.DT72A) {
                if (!deviceArrayList.contains(dd72.getDevice()))
                    deviceArrayList.add(0, dd72.getDevice());
                // Picks the first unit equal to volume_unit; if none matches, index stays 0 and
                // the first value is used.
                int index = 0;
                for (int i = 0; i < dd72.getUnitList().size(); i++) {
                    if (dd72.getUnitList().get(i).equals(getString(R.string.volume_unit))) {
                        index = i;
                        break;
                    }
                }
                unitMap.put(dd72.getDevice(), dd72.getUnitList());
                valueMap.put(dd72.getDevice(), dd72.getValues());
                showMap.put(dd72.getDevice(), dd72.getValueList());
                holdMap.put(dd72.getDevice(), dd72.getHoldList());
                unitValues.clear();
                dataShows.clear();
                deviceValues.clear();
                dataValues.clear();
                holdList.clear();
                for (Map.Entry<BleDevice, ArrayList<Boolean>> entry : holdMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) != DeviceType.DT72A) continue;
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        holdList.add(entry.getValue().get(i));
                    }
                }
                // One more hold flag, false, for the computed column added after the type's own
                // values.
                holdList.add(false);
                for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72A) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            unitValues.add(entry.getValue().get(i));

                        }
                    }
                }
                unitValues.add(getString(R.string.volume_unit2));
                for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72A) {
                        for (Float value : entry.getValue()) {
                            dataValues.add(value);
                        }
                    }
                }
                // The computed column uses the value at index from the reading just received, not
                // one per meter; with coefficient 0.5 and a value of 2.0 it is 3600, shown below
                // as 3600 followed by volume_unit2 in brackets.
                dataValues.add((float) getVolumeFourValue(dd72.getValues().get(index)));


                for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72A) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            dataShows.add(entry.getValue().get(i));
                            deviceValues.add(entry.getKey().getName());
                        }
                    }
                }
                // The extra column carries the name of the meter whose reading gives it. With one
                // DT72A meter sending 2 readings, dataShows and deviceValues both end at 3 entries.
                deviceValues.add(dd72.getDevice().getName());
                dataShows.add(getVolumeFourValue(dd72.getValues().get(index)) + "(" + getString(R.string.volume_unit2) + ")");


                currentFragment.setConnectedDeviceName(deviceValues);
                currentFragment.setConnectedUnitValue(unitValues);
                currentFragment.setConnectedDevice(dt72Devices);
                currentFragment.setConnectState(true);
                // Tab two gets the display strings only through its addValue;
                // setConnectedDeviceValue is not called here.
                leftTwoFragment.addValue(deviceArrayList, deviceValues, dataShows, unitValues, dataValues, holdList);
            }

        } else if (currentFragment instanceof LeftThreeFragment) {
            // Tab three is updated through the setters alone; hold flags are not stored for it.
            if (DeviceTypeUtil.getDeviceType(dd72.getMeterName()) == DeviceType.DT72I) {
                if (!deviceArrayList.contains(dd72.getDevice()))
                    deviceArrayList.add(0, dd72.getDevice());
                unitMap.put(dd72.getDevice(), dd72.getUnitList());
                valueMap.put(dd72.getDevice(), dd72.getValues());
                showMap.put(dd72.getDevice(), dd72.getValueList());
                unitValues.clear();
                dataShows.clear();
                deviceValues.clear();
                dataValues.clear();
                for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72I) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            unitValues.add(entry.getValue().get(i));
                        }
                    }
                }
                for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72I) {
                        for (Float value : entry.getValue()) {
                            dataValues.add(value);
                        }
                    }
                }
                for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72I) {
                        for (String s : entry.getValue()) {
                            dataShows.add(s);
                            deviceValues.add(entry.getKey().getName());
                        }
                    }
                }
                currentFragment.setConnectedDeviceName(deviceValues);
                currentFragment.setConnectedDeviceValue(dataShows);
                currentFragment.setConnectedUnitValue(unitValues);
                currentFragment.setConnectState(true);
            }
        } else if (currentFragment instanceof LeftFourFragment) {
            // Same as tab three for its own type, with the lists rebuilt in a different order;
            // each list ends up the same.
            if (DeviceTypeUtil.getDeviceType(dd72.getMeterName()) == DeviceType.DT72MR) {
                if (!deviceArrayList.contains(dd72.getDevice()))
                    deviceArrayList.add(0, dd72.getDevice());
                unitMap.put(dd72.getDevice(), dd72.getUnitList());
                valueMap.put(dd72.getDevice(), dd72.getValues());
                showMap.put(dd72.getDevice(), dd72.getValueList());
                unitValues.clear();
                dataShows.clear();
                deviceValues.clear();
                dataValues.clear();
                for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72MR) {
                        for (String s : entry.getValue()) {
                            dataShows.add(s);
                            deviceValues.add(entry.getKey().getName());
                        }
                    }
                }
                for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72MR) {
                        for (Float value : entry.getValue()) {
                            dataValues.add(value);
                        }
                    }
                }
                for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {
                    if (DeviceTypeUtil.getDeviceType(entry.getKey().getName()) == DeviceType.DT72MR) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            unitValues.add(entry.getValue().get(i));
                        }
                    }
                }
                currentFragment.setConnectedDeviceName(deviceValues);
                currentFragment.setConnectedDeviceValue(dataShows);
                currentFragment.setConnectedUnitValue(unitValues);
                currentFragment.setConnectState(true);
            }

        }


    }

    /**
     * Rebuilds the flat lists like tab one in addValue but appends new meters at the end and
     * leaves hold flags and the screen untouched.
     */
    private void getDataList(FastBleBaseData dd72) {

        if (!deviceArrayList.contains(dd72.getDevice()))
            deviceArrayList.add(dd72.getDevice());
        unitMap.put(dd72.getDevice(), dd72.getUnitList());
        valueMap.put(dd72.getDevice(), dd72.getValues());
        showMap.put(dd72.getDevice(), dd72.getValueList());
        unitValues.clear();
        dataShows.clear();
        deviceValues.clear();
        dataValues.clear();
        for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                unitValues.add(entry.getValue().get(i));
            }
        }
        for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {
            for (Float value : entry.getValue()) {
                dataValues.add(value);
            }
        }

        for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
            for (String s : entry.getValue()) {
                dataShows.add(s);
                deviceValues.add(entry.getKey().getName());
            }
        }
    }

    /**
     * Returns value × configured coefficient × 3600, rounded to the nearest int: with coefficient
     * 0.25 a value of 1.5 gives 1.5 × 0.25 × 3600 = 1350. Math.round on a float clamps to the int
     * range, and NaN gives 0.
     */
    private int getVolumeFourValue(float wsValue) {
        return Math.round(wsValue * MeterBoxPorConfig.getInstance().getCoefficient() * 3600);
    }

    /**
     * Shutting down stops further ticks, but UpdataDT72DataView messages already queued on
     * messageHandler are still delivered. It does nothing before the first start.
     */
    private void StopTimer() {
        log.e("采样率线程停止");
        if (this.newScheduledThreadPool != null) {
            this.newScheduledThreadPool.shutdown();
        }
    }

    /**
     * Parallel lists behind the device popup: index 0 holds the close row with an empty address,
     * later rows name the listed meters. saveConfig reads addressList at each index of deviceList,
     * so both must stay the same length.
     */
    private ArrayList<String> deviceList;
    private ArrayList<String> addressList;

    /**
     * Shows the device label and its divider line; run whenever a mode is picked in the left list.
     */
    private void showDeviceList() {
        if (device_list_tv != null) {
            if (device_list_tv.getVisibility() != View.VISIBLE)
                device_list_tv.setVisibility(View.VISIBLE);
        }
        if (device_list_line != null) {
            if (device_list_line.getVisibility() != View.VISIBLE)
                device_list_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counterpart of showDeviceList, hiding both views with GONE so they take no space.
     */
    private void hideDeviceList() {
        if (device_list_tv != null) {
            if (device_list_tv.getVisibility() != View.GONE)
                device_list_tv.setVisibility(View.GONE);
        }
        if (device_list_line != null) {
            if (device_list_line.getVisibility() != View.GONE)
                device_list_line.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the popup lists with their close row, the search button, the device label and the
     * popup with its row handler.
     */
    private void initContentView() {
        deviceList = new ArrayList<>();
        addressList = new ArrayList<>();

        addressList.clear();
        deviceList.clear();
        deviceList.add(getString(R.string.close));
        addressList.add("");
        device_search = (TextView) findViewById(R.id.device_search);
        device_search.setOnClickListener(this);
        device_list_tv = (TextView) findViewById(R.id.device_list_tv);
        device_list_tv.setOnClickListener(this);
        popView = new DeviceListPopWindow(this);
        popView.setDeviceList(deviceList, addressList);
        popView.setOnItemSelectListner(new DeviceListPopWindow.OnItemSelectListner() {
            @Override
            public void returnItem(int index, View view) {
                // A row other than the close row opens the details of the meter at that index
                // while not recording; an index beyond dt72Devices or deviceArrayList is caught
                // and the popup just closes. The same index reads both lists, so they must keep
                // the popup's row order.
                if (index != popCloseIndex) {
                    try {
                        if (!onStart) {
                            stopRecord();
                            Intent intent = new Intent();
                            intent.setClass(MainActivityFastBle.this, FastDeviceInfoActivity.class);
                            intent.putExtra("key_data", dt72Devices.get(index).getBleDevice());
                            intent.putExtra("deviceInfoName", dt72Devices.get(index).getDeviceName());
                            intent.putExtra("deviceInfoSerialName", dt72Devices.get(index).getSerialName());
                            intent.putExtra("deviceInfoBattery", dt72Devices.get(index).getBattery());
                            intent.putExtra("deviceInfoFirmware", dt72Devices.get(index).getFirmware());
                            intent.putExtra("deviceInfoCycle", dt72Devices.get(index).getCycle());
                            intent.putExtra("deviceInfoNote", "");
                            AppConfig.currentFastBleBleDevice = deviceArrayList.get(index);
                            // Sets the r16 flag that fastBleNotify reads when deciding whether to
                            // broadcast raw frames.
                            if (dt72Devices.get(index).getDeviceName().contains(AppConfig.R16Name)) {
                                AppConfig.r16 = true;
                            } else {
                                AppConfig.r16 = false;
                            }
                            startActivity(intent);
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                popView.dismiss();
            }
        });
        device_list_line = findViewById(R.id.device_list_line);
        fl = (FrameLayout) findViewById(R.id.container);
        ft = getSupportFragmentManager().beginTransaction();
    }

    /**
     * The left drawer starts locked closed, so it opens only through the toolbar button and
     * openLeftLayout, not by swiping.
     */
    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarRightView = (ImageView) findViewById(R.id.toolbar_right_view);
        toolbarLeftView = (ImageView) findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);
        toolbarRightView.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        inflater = LayoutInflater.from(this);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_left);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

        toolbar.setNavigationIcon(null);
        drawer.addDrawerListener(this);
    }

    /**
     * Runs on the UI thread. Each reading becomes lastMulDataObj; when not recording it is shown
     * at once, when recording only the sampling timer shows it. With a meter sending every 500 ms
     * and a 2000 ms interval, three of four readings are replaced before a tick picks one up.
     */
    private void showDataContent(final FastBleBaseData baseData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastMulDataObj = baseData;
                if (!onStart) {
                    addValue(baseData);
                }
            }
        });
    }

    private void initLeftAndRightRes() {
        leftArray = getResources().getStringArray(R.array.leftArray);
        rightArray = getResources().getStringArray(R.array.rightArray);
    }

    private void initListView() {
        initLeftAndRightRes();
        leftListView = (ListView) findViewById(R.id.main_left_listview);
        leftListView.setDivider(new ColorDrawable(Color.WHITE));
        leftListView.setDividerHeight(12);
        leftListView.setAdapter(new LeftViewAdapter(this, leftArray));

        rightListView = (ListView) findViewById(R.id.main_right_listview);
        rightListView.setDivider(new ColorDrawable(Color.WHITE));
        rightListView.setDividerHeight(30);
        rightListView.setAdapter(new RightViewAdapter(this, rightArray));
        // The title starts at the first mode, matching currentLeftPosition's start value of 0.
        currentLeftTile = leftArray[0];
        toolbartitle.setText(currentLeftTile);


        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Closes the drawer first and switches 300 ms later. Title, position and
                // fragPosition are updated before the switch, also for positions 4 to 8 when they
                // only show the toast.
                showDeviceList();
                drawer.closeDrawer(Gravity.START);
                drawer.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getTopFragment();
                        currentLeftPosition = position;

                        if (toolbartitle != null) {
                            currentLeftTile = leftArray[position];
                            toolbartitle.setText(leftArray[position]);
                        }

                        selectLeft = true;
                        selectRight = false;
                        fragPosition = position;
                        // Positions 0 to 3 are hidden or shown in place by setTabSelection.
                        // Positions 4 to 8 run only with AppConfig.test2; they are started on the
                        // fragment stack, reused in single-task mode when found, and their
                        // recording listener only sets onStart, without the sampling timer that
                        // tab one's listener drives.
                        switch (position) {
                            case 0:
                                setTabSelection(0);
                                break;
                            case 1:
                                setTabSelection(1);
                                break;
                            case 2:
                                setTabSelection(2);
                                break;
                            case 3:
                                setTabSelection(3);
                                break;
                            case 4:
                                if (AppConfig.test2) {
                                    leftFiveFragment = findFragment(LeftFiveFragment.class);
                                    if (leftFiveFragment == null) {
                                        leftFiveFragment = LeftFiveFragment.newInstance();
                                        start(leftFiveFragment);
                                    } else {
                                        start(leftFiveFragment, ISupportFragment.SINGLETASK);
                                    }
                                    currentFragment = leftFiveFragment;


                                    leftFiveFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean start) {
                                            onStart = start;
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivityFastBle.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 5:
                                if (AppConfig.test2) {
                                    leftSixFragment = findFragment(LeftSixFragment.class);

                                    if (leftSixFragment == null) {
                                        leftSixFragment = LeftSixFragment.newInstance();
                                        start(leftSixFragment);
                                    } else {
                                        start(leftSixFragment, ISupportFragment.SINGLETASK);
                                    }
                                    currentFragment = leftSixFragment;


                                    leftSixFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean start) {
                                            onStart = start;
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivityFastBle.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 6:
                                if (AppConfig.test2) {
                                    leftSevenFragment = findFragment(LeftSevenFragment.class);

                                    if (leftSevenFragment == null) {
                                        leftSevenFragment = LeftSevenFragment.newInstance();
                                        start(leftSevenFragment);
                                    } else {
                                        start(leftSevenFragment, ISupportFragment.SINGLETASK);
                                    }
                                    currentFragment = leftSevenFragment;


                                    leftSevenFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean start) {
                                            onStart = start;
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivityFastBle.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 7:
                                if (AppConfig.test2) {
                                    leftEightFragment = findFragment(LeftEightFragment.class);
                                    if (leftEightFragment == null) {
                                        leftEightFragment = LeftEightFragment.newInstance();
                                        start(leftEightFragment);
                                    } else {
                                        start(leftEightFragment, ISupportFragment.SINGLETASK);
                                    }
                                    currentFragment = leftEightFragment;


                                    leftEightFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean start) {
                                            onStart = start;
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivityFastBle.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 8:
                                if (AppConfig.test2) {
                                    leftNineFragment = findFragment(LeftNineFragment.class);

                                    if (leftNineFragment == null) {
                                        leftNineFragment = LeftNineFragment.newInstance();
                                        start(leftNineFragment);
                                    } else {
                                        start(leftNineFragment, ISupportFragment.SINGLETASK);
                                    }
                                    currentFragment = leftNineFragment;


                                    leftNineFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean start) {
                                            onStart = start;
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivityFastBle.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }

                        toolbarLeftView.setImageResource(R.mipmap.btn_function);
                        toolbarRightView.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        });
        // Positions 0 to 3 open the language, rate, PDF and about screens; any position closes the
        // right drawer 300 ms later and restores the mode title.
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                switch (position) {
                    case 0:
                        Intent languageIntent = new Intent(MainActivityFastBle.this, LanguageActivity.class);
                        startActivity(languageIntent);
                        break;
                    case 1:
                        Intent rateIntent = new Intent(MainActivityFastBle.this, RateActivity.class);
                        startActivity(rateIntent);
                        break;
                    case 2:

                        Intent pdfIntent = new Intent(MainActivityFastBle.this, PdfViewActivity.class);
                        startActivity(pdfIntent);
                        break;
                    case 3:
                        Intent aboutIntent = new Intent(MainActivityFastBle.this, AboutActivity.class);
                        startActivity(aboutIntent);
                        break;
                }
                drawer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawer.closeDrawer(Gravity.END);
                        toolbartitle.setText(leftArray[currentLeftPosition]);
                        toolbarLeftView.setImageResource(R.mipmap.btn_function);
                        toolbarRightView.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        });
    }


    /**
     * Closes an open left drawer first; otherwise a second back press within WAIT_TIME finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {

            drawer.closeDrawer(Gravity.START);
        } else {
            if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
                finish();
            } else {
                TOUCH_TIME = System.currentTimeMillis();
                Toast.makeText(MainActivityFastBle.this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles the left drawer. While open it is unlocked so it can also be swiped shut, the back
     * icon replaces the menu icon and the right button is hidden; on close it is locked again.
     */
    public void openLeftLayout() {
        if (drawer.isDrawerOpen(leftListView)) {
            drawer.closeDrawer(leftListView);
            openLeft = false;
            toolbarLeftView.setImageResource(R.mipmap.btn_function);
            toolbarRightView.setVisibility(View.VISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        } else {
            openLeft = true;

            drawer.openDrawer(leftListView);

            toolbarLeftView.setImageResource(R.mipmap.back_bg);
            toolbarRightView.setVisibility(View.INVISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            toolbartitle.setText(R.string.choose_mode);

        }
    }

    /**
     * Same toggle for the right drawer, with the menu title while open and the mode title restored
     * on close.
     */
    public void openRightLayout() {
        if (drawer.isDrawerOpen(rightListView)) {
            drawer.closeDrawer(rightListView);
            openRight = false;
            toolbarLeftView.setImageResource(R.mipmap.btn_function);
            toolbarRightView.setVisibility(View.VISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            toolbartitle.setText(leftArray[currentLeftPosition]);

        } else {
            openRight = true;
            drawer.openDrawer(rightListView);
            toolbarLeftView.setImageResource(R.mipmap.back_bg);
            toolbarRightView.setVisibility(View.INVISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            toolbartitle.setText(R.string.menu);
        }
    }

    /**
     * Needs Bluetooth on and GPS on; then shows the search dialog, starts a scan and lists meters
     * that are already connected. Otherwise only a toast appears.
     */
    private void startSearch() {
        if (BleManager.getInstance().isBlueEnable() && checkGPSIsOpen() == true) {
            if (searchDialogFragment != null) {
                searchDialogFragment.show(getSupportFragmentManager(), "SearchDialog");
                this.startScan();
                showConnectedDevice();
            }
        } else {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * While recording, both toolbar buttons ask to stop instead of acting, except that test builds
     * open TestActivity from the right one. Otherwise the left button closes an open right drawer
     * or opens the left one, and the right button closes an open left drawer or opens the
     * right-array screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_view:
                if (!onStart) {
                    if (drawer.isDrawerOpen(rightListView)) {
                        drawer.closeDrawer(rightListView);
                        openRight = false;
                        toolbarRightView.setVisibility(View.VISIBLE);
                        if (currentLeftTile != null && currentLeftTile.equals("")) {

                        } else {
                            toolbartitle.setText(currentLeftTile);
                        }
                    } else {
                        if (!selectRight) {
                            openLeftLayout();
                        }
                    }
                } else {
                    alertSaveRecord();
                }

                break;
            case R.id.toolbar_right_view:
                if (AppConfig.test) {
                    startActivity(new Intent(this, TestActivity.class));
                } else {
                    if (!onStart) {
                        if (drawer.isDrawerOpen(leftListView)) {
                            drawer.closeDrawer(leftListView);
                        } else {
                            startActivity(new Intent(MainActivityFastBle.this, RightArrayActivity.class));
                            overridePendingTransition(R.anim.rightarray_in, R.anim.actionsheet_dialog_in);
                        }
                    } else {
                        alertSaveRecord();
                    }
                }

                break;
            case R.id.device_search:
                startSearch();
                break;
            case R.id.device_list_tv:
                popView.showAsDropDown(v, 0, 10);
                break;

        }
    }

    /**
     * Confirming stops recording, and only tab one is told to stop directly. Cancel just closes
     * the dialog.
     */
    private void alertSaveRecord() {
        new CustomAlertDialog(this)
                .builder()
                .setMsg(R.string.stop_record_title)
                .setBackground(getResources().getDrawable(R.mipmap.toast_actionsheet_single_normal))
                .setButtonColor(getResources().getColor(R.color.blue_ziti))
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setPositiveButton(R.string.sheet_dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopRecord();

                        if (currentFragment != null) {
                            if (currentFragment instanceof LeftOneFragment) {
                                leftOneFragment.stopRecord();
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Opening either drawer clears tab two's recorded values.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (currentFragment != null && currentFragment instanceof LeftTwoFragment) {
            leftTwoFragment.resetRecordValue();
        }
    }

    /**
     * Restores the toolbar for the drawer that closed; the right drawer is also locked closed
     * again.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        switch (drawerView.getId()) {
            case R.id.main_left_listview:
                toolbarLeftView.setImageResource(R.mipmap.btn_function);

                if (toolbartitle != null) {
                    currentLeftTile = leftArray[currentLeftPosition];
                    toolbartitle.setText(leftArray[currentLeftPosition]);
                }
                if (toolbarRightView.getVisibility() != View.VISIBLE) {
                    toolbarRightView.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.main_right_listview:
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                drawer.closeDrawer(Gravity.END);
                toolbartitle.setText(leftArray[currentLeftPosition]);
                toolbarLeftView.setImageResource(R.mipmap.btn_function);
                if (toolbarRightView.getVisibility() != View.VISIBLE) {
                    toolbarRightView.setVisibility(View.VISIBLE);
                }

                break;
        }
    }


    /**
     * A string event of EVENT_REFRESH_LANGUAGE applies the stored locale and recreates the
     * activity; changeLanguage is set first so onDestroy keeps the BLE connections. Other strings
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLanguage(String event) {
        switch (event) {
            case "EVENT_REFRESH_LANGUAGE":
                changeAppLanguage();
                changeLanguage = true;
                recreate();
                break;

        }
    }

    /**
     * Applies the stored language to this activity's resources; with none stored the current
     * configuration is left as is.
     */
    public void changeAppLanguage() {
        String language = Store.getLanguageLocal(this);
        if (language != null && !"".equals(language)) {
            // 本地语言设置
            Locale myLocale = getLocale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(myLocale);
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Maps a stored code to a Locale; codes other than the three listed fall back to English, so
     * de gives English.
     */
    private Locale getLocale(String language) {
        if (language.equals("zh_rCN")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("en")) {
            return Locale.ENGLISH;
        } else if (language.equals("fr-rFR")) {
            return Locale.FRANCE;
        } else {
            return Locale.ENGLISH;
        }
    }

    @Subscribe
    public void onEventMainThread(MeterboxEvent event) {

    }

    /**
     * Only the four tagged tabs are hidden; fragments started for tabs 4 to 8 are not touched
     * here.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (leftOneFragment != null) {
            transaction.hide(leftOneFragment);
        }
        if (leftTwoFragment != null) {
            transaction.hide(leftTwoFragment);
        }
        if (leftThreeFragment != null) {
            transaction.hide(leftThreeFragment);
        }
        if (leftFourFragment != null) {
            transaction.hide(leftFourFragment);
        }
    }

    /**
     * Extra state is written before super so it lands in the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("fragPosition", fragPosition);
        saveConfig(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * setTabSelection runs before readConfig because readConfig calls setConnectState on
     * currentFragment.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        fragPosition = savedInstanceState.getInt("fragPosition");
        setTabSelection(fragPosition);
        readConfig(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the popup lists both as indexed strings and as array lists, plus connection state,
     * dt72Devices and dt72DeviceMap wrapped in a SerializableMap. currentFragment must be set, and
     * addressList must be at least as long as deviceList.
     */
    private void saveConfig(Bundle outState) {
        outState.putInt("popCloseIndex", popCloseIndex);
        outState.putInt("deviceListsize", deviceList.size());
        for (int i = 0; i < deviceList.size(); i++) {
            outState.putString("deviceList" + i, deviceList.get(i));
            outState.putString("addressList" + i, addressList.get(i));
        }
        outState.putStringArrayList("deviceList", deviceList);
        outState.putStringArrayList("addressList", addressList);
        outState.putBoolean("ConnectState", currentFragment.isConnectState());
        outState.putParcelableArrayList("dt72Devices", dt72Devices);
        SerializableMap savedDeviceMap = new SerializableMap();
        savedDeviceMap.setMap(dt72DeviceMap);
        outState.putParcelable("dt72DeviceMap", savedDeviceMap);
    }

    /**
     * Restores the popup lists and meter records. The indexed strings are used only when both
     * restored lists are empty but a size above 0 was saved. The label shows the default text for
     * the close row alone and entry 0 otherwise.
     */
    private void readConfig(Bundle savedInstanceState) {
        popCloseIndex = savedInstanceState.getInt("popCloseIndex");
        String cem = savedInstanceState.getString("cem");
        int deviceListsize = savedInstanceState.getInt("deviceListsize");
        deviceList = savedInstanceState.getStringArrayList("deviceList");
        addressList = savedInstanceState.getStringArrayList("addressList");
        if (deviceList.size() == 0 && addressList.size() == 0 && deviceListsize > 0) {
            for (int i = 0; i < deviceListsize; i++) {
                deviceList.add(savedInstanceState.getString("deviceList" + i));
                addressList.add(savedInstanceState.getString("addressList" + i));
            }
        }


        currentFragment.setConnectState(savedInstanceState.getBoolean("ConnectState"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dt72Devices = savedInstanceState.getParcelableArrayList("dt72Devices",Class_DT72Device.class);
        } else {
            dt72Devices = savedInstanceState.getParcelableArrayList("dt72Devices");
        }


        if (device_list_tv != null && deviceList != null && deviceList.size() > 0) {
            if (deviceList.size() == 1) {
                device_list_tv.setText(R.string.device_list);
            } else {
                device_list_tv.setText(deviceList.get(0));
            }
        }


        if (popView != null) {
            popView.setDeviceList(deviceList, addressList);
            popView.notifyDataSetChanged();

        }


        SerializableMap savedDeviceMap = (SerializableMap) savedInstanceState.get("dt72DeviceMap");
        if (savedDeviceMap != null) {
            dt72DeviceMap = savedDeviceMap.getMap();
        }
    }


    /**
     * Hides the four tabs, then adds the chosen one under its tag the first time or shows it
     * afterwards, and makes it currentFragment. An index outside 0 to 3 leaves all four hidden and
     * currentFragment unchanged. commitAllowingStateLoss lets the call run after state is saved,
     * as when the 300 ms left-list runnable fires late.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:

                if (leftOneFragment == null) {
                    leftOneFragment = new LeftOneFragment();
                    transaction.add(R.id.container, leftOneFragment, tag1);
                } else {
                    transaction.show(leftOneFragment);
                }
                currentFragment = leftOneFragment;
                // Tab one's listener drives the sampling timer: recording on starts it, recording
                // off stops it, and the search button is hidden while recording.
                leftOneFragment.setOnStartListener(new OnStartRecordListener() {
                    @Override
                    public void onStart(boolean start) {
                        onStart = start;
                        if (!onStart) {
                            StopTimer();
                        } else {
                            StartTimer();
                        }
                        device_search.setVisibility(onStart ? View.INVISIBLE : View.VISIBLE);
                    }
                });
                break;
            case 1:

                if (leftTwoFragment == null) {
                    leftTwoFragment = new LeftTwoFragment();
                    transaction.add(R.id.container, leftTwoFragment, tag2);
                } else {
                    transaction.show(leftTwoFragment);

                }
                currentFragment = leftTwoFragment;
                break;
            case 2:

                if (leftThreeFragment == null) {
                    leftThreeFragment = new LeftThreeFragment();
                    transaction.add(R.id.container, leftThreeFragment, tag3);
                } else {
                    transaction.show(leftThreeFragment);
                }
                currentFragment = leftThreeFragment;

                break;
            case 3:
                if (leftFourFragment == null) {
                    leftFourFragment = new LeftFourFragment();
                    transaction.add(R.id.container, leftFourFragment, tag4);
                } else {
                    transaction.show(leftFourFragment);
                }
                // Both mode callbacks of tab four have empty bodies.
                leftFourFragment.setOnWoodOrBuildCallBack(new LeftFourFragment.OnWoodOrBuildCallBack() {
                    @Override
                    public void onWoodMode() {

                    }

                    @Override
                    public void onBuildMode() {

                    }
                });
                currentFragment = leftFourFragment;
                break;
        }


        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // The sampling timer posts to addValue, which needs the lists released below; its ticks
        // already queued and the repeated requests go with it.
        StopTimer();
        messageHandler.removeCallbacksAndMessages(null);
        // A language change recreates the activity, so connections and BleManager are kept; any
        // other destroy disconnects all meters and destroys BleManager.
        if (!changeLanguage) {
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
            log.e("===shuntdown===");
        }
        if (dtAllBLE_Unit != null) {
            dtAllBLE_Unit.shutdown();
        }
        if (holdList != null) {
            holdList.clear();
            holdList = null;
        }
        if (dataValues != null) {
            dataValues.clear();
            dataValues = null;
        }
        if (unitValues != null) {
            unitValues.clear();
            unitValues = null;

        }
        if (dataShows != null) {
            dataShows.clear();
            dataShows = null;
        }
        if (deviceValues != null) {
            deviceValues.clear();
            deviceValues = null;
        }
        if (valueMap != null) {
            valueMap.clear();
            valueMap = null;
        }
        if (unitMap != null) {
            unitMap.clear();
            unitMap = null;
        }
        if (showMap != null) {
            showMap.clear();
            showMap = null;
        }
        if (deviceArrayList != null) {
            deviceArrayList.clear();
            deviceArrayList = null;
        }
        if (deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }
        if (addressList != null) {
            addressList.clear();
            addressList = null;
        }

        if (dt72Devices != null) {
            dt72Devices.clear();
            dt72Devices = null;
        }
        if (dt72DeviceMap != null) {
            dt72DeviceMap.clear();
            dt72DeviceMap = null;
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closing the search dialog stops scanning when Bluetooth is on.
     */
    @Override
    public void DialogClose() {
        if (BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * Restarts the scan 500 ms after cancelling when searchState is true and just cancels it when
     * false; with Bluetooth or GPS off nothing happens.
     */
    @Override
    public void SearchState(boolean searchState) {
        if (BleManager.getInstance().isBlueEnable() && checkGPSIsOpen() == true) {
            if (searchState) {
                BleManager.getInstance().cancelScan();

                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan();
                    }
                }, 500);
            } else {
                BleManager.getInstance().cancelScan();
            }
        }
    }

    /**
     * Connecting is started from onScanning; these dialog callbacks have empty bodies.
     */
    @Override
    public void onConnect(BleDevice bleDevice) {

    }

    @Override
    public void onDisConnect(BleDevice bleDevice) {

    }

    @Override
    public void onDetail(BleDevice bleDevice) {

    }

    private void stopRecord() {

    }

    @Override
    public void BleDeviceSelect(BleDevice bleDevice) {

    }


}
