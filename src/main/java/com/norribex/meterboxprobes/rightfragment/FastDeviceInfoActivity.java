/*
 * Shows and edits the settings of one connected Bluetooth meter. It reads name, serial, firmware,
 * cycle, battery and auto power-off time, reads and writes calibration for either of two probes,
 * and for one model edits an alarm. Commands are fixed byte frames written by fastBleWrite to the
 * write characteristic found in onCreate. Replies come back as DATA_OBJECT broadcasts, handled by
 * mGattUpdateReceiver while it is registered between onResume and onStop. Read commands are resent
 * by commandHandler on a timer until the matching reply removes the pending message; write frames
 * are patched in place with four value bytes from MeterTools.float2byte and then sent once.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.afastble.FastBleBaseData;
import com.norribex.meterboxprobes.afastble.FastBleMeterDataCallback;
import com.norribex.meterboxprobes.afastble.FastMeterDataClass;
import com.norribex.meterboxprobes.analysis.AlarmData;
import com.norribex.meterboxprobes.analysis.CalibrationData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.analysis.MeterTools;
import com.norribex.meterboxprobes.analysis.PowerOffData;
import com.norribex.meterboxprobes.base.AppConfig;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.comm.Observer;
import com.norribex.meterboxprobes.comm.ObserverManager;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.norribex.meterboxprobes.view.CustomAlertDialog;
import com.norribex.meterboxprobes.view.DeviceSettingDialog;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.lwj.widget.loadingdialog.LoadingDialog;
import com.lwj.widget.loadingdialog.SimpleLoadingDialog;
import com.tjy.Tools.log;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for the rows and toolbar, as the seek bar listener for the
 * calibration value, and as an Observer so a disconnect of this meter closes the screen.
 */
public class FastDeviceInfoActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Observer {

    /**
     * Intent extra that carries the BleDevice parcelable; without it onCreate calls finish.
     */
    public static final String KEY_DATA = "key_data";

    /**
     * Connection handle passed to every BleManager call and compared by key in disConnected.
     */
    private BleDevice bleDevice;

    private RelativeLayout device_info_settings;
    private RelativeLayout device_autooff;
    private RelativeLayout device_rate;
    private View device_rate_line;
    private View device_info_settings_line;
    private View device_autooff_line;
    private TextView clear;
    /**
     * Calibration row; initView starts it invisible and hides it again for R16 names that match
     * none of the listed models.
     */
    private RelativeLayout calibration_rl;
    /**
     * Opens the probe chooser, which sets tantouIndex and so picks which calibration frames are
     * read and written.
     */
    private TextView choose_tantou;

    /**
     * One loading dialog is shared by startup, the alarm write and the power-off write, so a
     * dismiss from any reply closes whichever of them is showing.
     */
    private SimpleLoadingDialog mSimpleLoadingDialog;
    /**
     * The deviceInfo fields hold what the info rows show; setDeviceInfo fills them from a parsed
     * reply, and onMeterName also fills them without refreshing the views.
     */
    private String deviceInfoName = "";
    private String deviceInfoSerialName = "";
    private int deviceInfoBattery = 0;
    private String deviceInfoFirmware = "";
    private long deviceInfoCycle = 0;
    private String deviceInfoNote = "";
    private TextView nameText;
    private TextView serialText;
    private TextView batteryText;
    private TextView firmwareText;
    private TextView cycleText;
    private TextView noteText;
    private TextView powerOffText;
    private FastMeterDataClass meterDataClass;
    private TextView read_calibration;
    private TextView read_calibration_value;
    private TextView write_calibration;
    private TextView write_calibration_value;
    private SeekBar seekBar;
    /**
     * Read frames never change; the receiver recognizes each reply by the same value at index 3
     * that the frame carries, 0xCC here.
     */
    private byte[] readCalib = new byte[]{(byte) 0xD5, 0x00, 0x01, (byte) 0xCC, 0x0D};//读取校准。
    /**
     * Bytes 4..7 are overwritten by onProgressChanged while tantouIndex is 0, so a write sends the
     * last bar value seen while the first probe was selected.
     */
    private byte[] writeCalib = new byte[]{(byte) 0xD5, 0x00, 0x05, (byte) 0xCB, 0x00, 0x00, 0x00, 0x00, 0x0D};//写入校准。
    private byte[] readCalib2 = new byte[]{(byte)0xD5,0x00,0x01,(byte)0xCD,0x0D};//读取第二探头校准。
    /**
     * Same layout as writeCalib; bytes 4..7 are filled only while tantouIndex is 1.
     */
    private byte[] writeCalib2 = new byte[]{(byte)0xD5,0x00,0x05,(byte)0xCE,0x00,0x00,0x00, 0x00, 0x0D};//第二探头写入校准。
    private byte[] readPowerOff = new byte[]{(byte) 0xD5, 0x00, 0x01, (byte) 0xA2, 0x0D};//read poweroff
    /**
     * Bytes 4..7 receive the float bytes of the time entered in the power-off dialog just before
     * it is sent.
     */
    private byte[] writePowerOff = new byte[]{(byte) 0xD5, 0x00, 0x05, (byte) 0xA3, 0x00, 0x00, 0x00, 0x00, 0x0D};//poweroff
    /**
     * nextAlarm and defaultAlarm are sent unchanged from the two display buttons of the settings
     * dialog, without a loading dialog.
     */
    private byte[] nextAlarm = new byte[]{(byte) 0xD5, 0x00, 0x02, (byte) 0xC9, 0x01, 0x0D};//next alarm
    private byte[] defaultAlarm = new byte[]{(byte) 0xD5, 0x00, 0x02, (byte) 0xC9, 0x00, 0x0D};//default alarm

    private byte[] readAlarm = new byte[]{(byte) 0xD5, 0x00, 0x02, (byte) 0xC8, 0x01, 0x0D};//read alarm
    /**
     * Index 5 gets the switch state and indexes 8..11 the alarm value before each send.
     * fastBleWrite's failure callback checks for this exact array by reference, so the field has
     * to keep pointing at the same array.
     */
    private byte[] writeAlarm = new byte[]{(byte) 0xD5, (byte) 0xC8, 0x00, 0x0B, 0x02, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x2B, 0x0D};
    /**
     * Sent unchanged by the clear button; its acknowledgement shares the success branch with the
     * calibration writes.
     */
    private byte[] clearCalib = new byte[]{(byte)0xD5,0x00,0x01,(byte)0xCF,0x0D};

    private CustomAlertDialog customAlertDialog;
    /**
     * Last text typed in the power-off dialog; the 0xA3 acknowledgement displays this value rather
     * than one taken from the reply.
     */
    private String powerOffTime;
    /**
     * Last text typed in the alarm field; also passed back as the initial value when the settings
     * dialog is opened again.
     */
    private String alarmValue;
    /**
     * Copied from the alarm reply, but only while the settings dialog is showing.
     */
    private boolean alarmOpen;
    private DeviceSettingDialog deviceSettingDialog;
    private ActionSheetDialog actionSheetDialog;
    /**
     * getPowerOff and getDeviceInfo are set by the receiver on the first matching reply; the
     * startup loading dialog closes only once both are true, whichever reply arrives second.
     */
    private boolean getPowerOff;
    private boolean getDeviceInfo;
    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView toolbarLeftTitle;
    /**
     * Both stay null when discovery finds no matching service or writable characteristic, and
     * fastBleWrite then sends nothing.
     */
    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic characteristicWrite;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Built with the no-argument constructor on the main thread, so messages run there. Codes 819,
     * 1092, 1638 and 1911 are polls: each run writes its read frame and queues the same code
     * again, so the frame repeats until the receiver removes the message on the matching reply or
     * onDestroy cancels it. Codes 273, 546 and 1365 write their frame once.
     */
    private final Handler commandHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Sends writeCalib as it stands, so the bar must already have set bytes 4..7
                // through onProgressChanged.
                case 273:// write calibration
                    fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite,writeCalib);
                    break;
                case 546:// write calibration 2
                    fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite,writeCalib2);
                    break;
                case 819:// read calibration
                    // Resent every 1.5 s until a reply with 0xCC at index 3 removes code 819.
                    fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite,readCalib);
                    commandHandler.sendEmptyMessageDelayed(819,1500);
                    break;
                case 1092:// read calibration 2
                    // Resent every 1.5 s until a reply with 0xCD at index 3 removes code 1092.
                    fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite,readCalib2);
                    commandHandler.sendEmptyMessageDelayed(1092,1500);
                    break;
                case 1365:// write poweroff
                    fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite,writePowerOff);
                    break;
                case 1638:// read poweroff
                    // Resent every 1.5 s until a reply with 0xA2 at index 3 removes code 1638.
                    fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite,readPowerOff);
                    commandHandler.sendEmptyMessageDelayed(1638,1500);
                    break;
                case 1911:// read deviceinfo
                    // The frame comes from the shared FastMeterDataClass instance; it is resent
                    // each second until the 0xB0 reply removes code 1911.
                    fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite, meterDataClass.getMeterName_CMD());
                    commandHandler.sendEmptyMessageDelayed(1911,1000);
                    break;
            }
        }
    };

    private int alarmOrderTime = 0;
    private int maxAlarmOrder = 2;

    /**
     * Dispatches each meter frame by a type byte. The read replies are matched at index 3 first,
     * so a frame that matches there never reaches the index 1 checks below.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BleUtil.DATA_OBJECT.equals(action)) {
                // Frames of fewer than two bytes are dropped. The index 3 checks also require more
                // than three bytes, while the index 1 checks require only the outer length check.
                byte[] data = intent.getByteArrayExtra("bledata");
                if (data != null && data.length > 1) {
                    if(data.length>3&&data[3]==(byte)0xcc){
                        // Stops the first-probe read poll before parsing, so one reply ends the
                        // repeats.
                        commandHandler.removeMessages(819);
                        CalibrationData calibrationData = new CalibrationData(data);
                        if (null != read_calibration_value) {
                            read_calibration_value.setText(calibrationData.getCalibrationValueStr());
                            // The calibration value is scaled by ten for the bar, e.g. 2.3 gives
                            // 23 (73 below API 26, where the bar is shifted by 50). A changed
                            // progress also calls onProgressChanged, which rewrites bytes 4..7 of
                            // the write frame of the probe selected now.
                            seekBar.setProgress((int)(calibrationData.getCalibrationValue()*10f) + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0 : 50));
                        }
                    }else if (data.length>3&&data[3]==(byte)0xCD){
                        // Second-probe reply: same display and bar update as the first probe, but
                        // it stops the 1092 poll.
                        commandHandler.removeMessages(1092);
                        CalibrationData calibrationData = new CalibrationData(data);
                        if (null != read_calibration_value) {
                            read_calibration_value.setText(calibrationData.getCalibrationValueStr());
                            seekBar.setProgress((int)(calibrationData.getCalibrationValue()*10f) + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0 : 50));
                        }
                    } else if (data.length>3&&data[3]==(byte)0xA2){ //read device poweroff
                        // The flag is set before the test so that this reply alone completes the
                        // pair if the device info has already arrived.
                        getPowerOff = true;
                        commandHandler.removeMessages(1638);
                        if(getPowerOff&&getDeviceInfo){
                            mSimpleLoadingDialog.dismiss();
                        }
                        PowerOffData powerOffData = new PowerOffData(data);
                        if (null != powerOffText) {
                            // The suffix "  S" is stripped again by showPowerOffDialog to prefill
                            // its edit box.
                            powerOffText.setText(powerOffData.getPowerOffValueStr() + "  S");
                        }

                    }else if (data[1]==(byte)0xC8){
                        mSimpleLoadingDialog.dismiss();
                        AlarmData alarmData = new AlarmData(data);
                        if (null != deviceSettingDialog && deviceSettingDialog.isShowing()){
                            alarmOpen = alarmData.isOpenAlarm();
                            deviceSettingDialog.setSwitchState(alarmData.isOpenAlarm());
                            // Only the first entry of the alarm list is shown in the edit field.
                            deviceSettingDialog.setEditText(alarmData.getAlarmSimpleDataArrays().get(0).getValueShow());
                        }

                    }else if (data[1]==(byte)0xA3){ //write poweroff

                        // Acknowledges the power-off write; the shown value is powerOffTime from
                        // the dialog, e.g. typing 120 shows "120  S".
                        mSimpleLoadingDialog.dismiss();// 退出加载对话框。
                        android.widget.Toast.makeText(FastDeviceInfoActivity.this, R.string.setting_succ,android.widget.Toast.LENGTH_SHORT).show();
                        if (null != powerOffText) {
                            powerOffText.setText(powerOffTime + "  S");
                        }

                    }else if(data[1] == (byte)0xCE || data[1] == (byte)0xCB || data[1] == (byte)0xCF){ //write calibration  第二探头 设置
                        // One acknowledgement for a write to either probe and for the clear frame,
                        // so the toast cannot tell them apart.
                        mSimpleLoadingDialog.dismiss();// 退出加载对话框。
                        android.widget.Toast.makeText(FastDeviceInfoActivity.this, R.string.setting_succ,android.widget.Toast.LENGTH_SHORT).show();
                    }else if(data[1]==(byte)0xf1){
                        // Failure reply for any write; closes the loading dialog and shows the
                        // failure text.
                        mSimpleLoadingDialog.dismiss();// 退出加载对话框。
                        Toast.makeText(FastDeviceInfoActivity.this,R.string.setting_fail,android.widget.Toast.LENGTH_SHORT).show();

                    } else if (data[1]==(byte)0xb0){

                        try {
                            // The flag is set and the 1911 poll stopped before parsing, so even a
                            // frame that fails to parse below ends the device-info poll.
                            getDeviceInfo = true;
                            commandHandler.removeMessages(1911);
                            if(getPowerOff&&getDeviceInfo){
                                mSimpleLoadingDialog.dismiss();
                            }
                            // The exception handler drops a frame that cannot be parsed; the info
                            // rows then keep their earlier values.
                            Class_DT72Device class_dt72Device = new Class_DT72Device();
                            //1. 计算 deviceName 的 length
                            /**1.1  deviceNameLength */
                            int deviceNameLength = MeterTools.getShort(data[4]);// length 0A,表示10
                            /**1.1  deviceName */
                            byte[] deviceNameByte = Arrays.copyOfRange(data, 5, 5 + deviceNameLength);
                            /**1.2  SerialNameLength    SerialName */
                            int SerialNameLengthBegin = 5 + deviceNameLength + 6;
                            // serialName 的 length
                            int serialNameLength = MeterTools.getShort(data[SerialNameLengthBegin]);// length 01,表示1
                            // Layout traced for a name length of 10: name at 5..14, firmware at
                            // 15, cycle at 16..19, battery at 20, serial length at 21. The copy
                            // starts at the length byte itself and takes length plus one bytes;
                            // trim then strips characters at or below space from both ends.
                            byte[] serialNameByte = Arrays.copyOfRange(data, SerialNameLengthBegin, SerialNameLengthBegin + serialNameLength+1);
                            String serialName = new String(serialNameByte, "ASCII");
                            serialName = serialName.trim();

                            String deviceName = new String(deviceNameByte, "ASCII");
                            deviceName = deviceName.trim();
                            // Firmware sits right after the name, so every later offset moves with
                            // deviceNameLength.
                            int FirmwareBegin = 5 + deviceNameLength;
                            //2 计算 Firmware.byteFirmware.length = 1
                            byte[] byteFirmware = Arrays.copyOfRange(data, FirmwareBegin, FirmwareBegin + 1);
                            //3 计算 cycle.byteCycle.length =4
                            byte[] byteCycle = Arrays.copyOfRange(data, FirmwareBegin + 1, FirmwareBegin + 1 + 4);
                            //4 计算 battery.byteBattery.length =1
                            byte[] byteBattery = Arrays.copyOfRange(data, FirmwareBegin + 1 + 4, FirmwareBegin + 1 + 4 + 1);


                            // Firmware is shown as the decimal value of one byte, with "V" added
                            // by the views.
                            String Firmware = "" + MeterTools.getShort(data[FirmwareBegin]);
                            // Four cycle bytes are combined most significant first by getCycle.
                            long cycle = getCycle(byteCycle);
                            int battery = MeterTools.getShort(data[FirmwareBegin + 1 + 4]);
                            class_dt72Device.setFirmware(Firmware);
                            class_dt72Device.setCycle(cycle);
                            class_dt72Device.setBattery(battery);
                            // Index 3 is stored as the data length of the frame.
                            class_dt72Device.setDataLength(MeterTools.getShort(data[3]));
                            class_dt72Device.setDeviceLength(deviceNameLength);
                            class_dt72Device.setSerialLength(serialNameLength);
                            class_dt72Device.setDeviceName(deviceName);
                            class_dt72Device.setSerialName(serialName);
                            // The full name comes from the BleDevice, not from the frame.
                            class_dt72Device.setFullName(bleDevice.getName());

                            // Updates the fields, the model-dependent visibility and the info rows
                            // in one step.
                            setDeviceInfo(class_dt72Device);
                        } catch (Exception ignored) {}

                    }
                }
            }
        }
    };
    /**
     * 0 selects the first probe frames and 1 the second; the probe chooser sets no other value.
     */
    private int tantouIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceinfo_layout);
        // Registers the meter data callback before the views exist; the callback writes only
        // fields.
        initBleAnyscListener();
        if (null != getIntent()) {
            bleDevice = getIntent().getParcelableExtra(KEY_DATA);
            if (null == bleDevice) {
                finish();
            }
            // Runs only when an intent is present. It may queue the 1911 poll, but that message is
            // delivered after onCreate returns, by which time initView has built the views and the
            // loading dialog that reply handling uses.
            discoverBluetoothGattServiceAndBluetoothGattCharacteristic(bleDevice);
        }
        initView();
        // Registers for disconnect events; onDestroy removes the registration.
        ObserverManager.getInstance().addObserver(this);
    }

    /**
     * 初始化监听
     */
    private void initBleAnyscListener() {
        // The data class is a shared instance, and this screen installs its own callback on it.
        meterDataClass = FastMeterDataClass.getInstance();
        meterDataClass.setOnDataCallback(new FastBleMeterDataCallback() {

            @Override
            public void onMeterName(String name) {

            }

            @Override
            public void onMeterName(BleDevice device, String streamStr) {

            }

            @Override
            public void onMeterName(BleDevice device, String streamStr, Class_DT72Device class_dt72Device, byte[] bytes) {
                deviceInfoName = class_dt72Device.getDeviceName();
                deviceInfoSerialName = class_dt72Device.getSerialName();
                deviceInfoBattery = class_dt72Device.getBattery();
                deviceInfoFirmware = class_dt72Device.getFirmware();
                deviceInfoCycle = class_dt72Device.getCycle();
                deviceInfoNote = "";
            }

            @Override
            public void onMeterByte(byte[] bytes) {

            }

            @Override
            public void onMeterData(BleDevice device, FastBleBaseData fastDeviceData) {

            }

            @Override
            public void onMeterData(FastBleBaseData fastDeviceData) {

            }

            @Override
            public void onMeterCalibrationData(CalibrationData calibrationData) {}

            @Override
            public void onMeterR1675AlarmData(AlarmData alarmData) {
                // Re-sends the alarm bytes as a DATA_OBJECT broadcast, so they go through the same
                // receiver branch as alarm frames from the device.
                sendBroadcast(new Intent(BleUtil.DATA_OBJECT).putExtra("bledata", alarmData.getBytes()));
            }
        });

    }

    /**
     * UUID.toString yields lowercase hex and String.equals is case sensitive, so the AppConfig
     * constants match only in that form. Only a characteristic with the write property is kept,
     * and finding it is what starts the device-info poll one second later.
     */
    private void discoverBluetoothGattServiceAndBluetoothGattCharacteristic(BleDevice bleDevice){
        BluetoothGatt mBluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (mBluetoothGatt != null) {
            List<BluetoothGattService> bluetoothGattServices = mBluetoothGatt.getServices();
            if (bluetoothGattServices != null && bluetoothGattServices.size() > 0) {
                for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
                    if (bluetoothGattService.getUuid().toString().equals(AppConfig.UUID_Main_Service)) {
                        this.bluetoothGattService = bluetoothGattService;
                        List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();
                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                            int property = bluetoothGattCharacteristic.getProperties();
                            if (bluetoothGattCharacteristic.getUuid().toString().equals(AppConfig.UUID_Main_Service_Characteristic_Write)) {
                                if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                    characteristicWrite = bluetoothGattCharacteristic;
                                    commandHandler.sendEmptyMessageDelayed(1911, 1000);
                                }
                            }
                            if (bluetoothGattCharacteristic.getUuid().toString().equals(AppConfig.UUID_Main_Service_Characteristic_Notify)) {
                            }
                        }
                    }
                }
            }
        }
    }

    private void mateWriteBluetoothGattServiceAndBluetoothGattCharacteristic(final BleDevice bleDevice, final byte[] data){
        BluetoothGatt mBluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (mBluetoothGatt != null) {
            List<BluetoothGattService> bluetoothGattServices = mBluetoothGatt.getServices();
            if (bluetoothGattServices != null && bluetoothGattServices.size() > 0) {
                for (final BluetoothGattService bluetoothGattService : bluetoothGattServices) {
                    if (bluetoothGattService.getUuid().toString().equals(AppConfig.UUID_Main_Service)) {
                        List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();
                        for (final BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                            int property = bluetoothGattCharacteristic.getProperties();
                            if (bluetoothGattCharacteristic.getUuid().toString().equals(AppConfig.UUID_Main_Service_Characteristic_Write)) {
                                if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fastBleWrite(bleDevice,bluetoothGattService,bluetoothGattCharacteristic,data);
                                        }
                                    },800);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        // clear and calibration_rl start invisible; the model branch below may reveal only clear,
        // and only for R1650.
        clear = this.findViewById(R.id.clear);
        clear.setVisibility(View.INVISIBLE);
        calibration_rl = this.findViewById(R.id.calibration_rl);
        calibration_rl.setVisibility(View.INVISIBLE);
        seekBar = this.findViewById(R.id.seekBar);
        choose_tantou = this.findViewById(R.id.choose_tantou);
        // setMin exists from API 26. With the bar's default maximum of 100 the range is -50..100,
        // i.e. -5.0 to 10.0. Older versions use 0..100, which onProgressChanged shifts down by 50
        // to give -5.0 to 5.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(-50);
        }else {
            seekBar.setMax(100);
        }
        device_rate = this.findViewById(R.id.device_rate);
        device_autooff = this.findViewById(R.id.device_autooff);
        device_autooff.setOnClickListener(this);
        device_info_settings = this.findViewById(R.id.device_info_settings);
        device_info_settings.setOnClickListener(this);
        device_rate_line = this.findViewById(R.id.device_rate_line);
        device_info_settings_line = this.findViewById(R.id.device_info_settings_line);
        device_autooff_line = this.findViewById(R.id.device_autooff_line);
        read_calibration = this.findViewById(R.id.read_calibration);
        write_calibration = this.findViewById(R.id.write_calibration);
        read_calibration_value = this.findViewById(R.id.read_calibration_value);
        write_calibration_value = this.findViewById(R.id.write_calibration_value);
        seekBar.setOnSeekBarChangeListener(this);
        read_calibration.setOnClickListener(this);
        write_calibration.setOnClickListener(this);
        // Hides the optional rows first so the model checks below only need to reveal what a model
        // supports.
        baseShowInfo();
        // The outer test needs the R16 name in deviceInfoName. Each inner test is tried in order
        // and the first match wins, so a name containing two model strings gets the earlier
        // branch.
        if (deviceInfoName.contains(AppConfig.R16Name)) {
            if (deviceInfoName.contains(AppConfig.R1600Name)) {
                clear.setOnClickListener(this);
            }else if (deviceInfoName.contains(AppConfig.R1605Name)) {
                device_autooff.setVisibility(View.INVISIBLE);
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1610Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1620Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1630Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1640Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1650Name)) {
                // Only this branch makes clear visible; the other branches set its listener while
                // it stays invisible.
                clear.setVisibility(View.VISIBLE);
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1660Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1670Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1675Name)) {
                // Only R1675 shows the settings row that opens the alarm dialog.
                device_info_settings.setVisibility(View.VISIBLE);
                device_info_settings_line.setVisibility(View.VISIBLE);
                clear.setOnClickListener(this);
            } else {
                // R16 names outside the list lose the probe chooser and the calibration row.
                choose_tantou.setVisibility(View.INVISIBLE);
                calibration_rl.setVisibility(View.INVISIBLE);
                clear.setOnClickListener(this);
            }
        }
        toolbar = this.findViewById(R.id.toolbar);
        toolbartitle = this.findViewById(R.id.toolbar_title);
        toolbarLeftTitle = this.findViewById(R.id.toolbar_left_title);
        toolbarLeftTitle.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // Setting the toolbar as the action bar and clearing its title keeps the default title
        // text from showing on it.
        getSupportActionBar().setTitle(null);

        nameText = this.findViewById(R.id.device_info_name);
        serialText = this.findViewById(R.id.device_info_serial);
        batteryText = this.findViewById(R.id.device_info_battery);
        firmwareText = this.findViewById(R.id.device_info_firmware);
        cycleText = this.findViewById(R.id.device_info_cycle);
        noteText = this.findViewById(R.id.device_info_num);
        powerOffText = this.findViewById(R.id.device_info_poweroff);

        // Shows whatever the fields hold when initView runs; setDeviceInfo refreshes them once the
        // device-info reply has been parsed.
        nameText.setText(deviceInfoName);
        serialText.setText(deviceInfoSerialName);
        batteryText.setText("" + deviceInfoBattery + "%");
        firmwareText.setText("V" + deviceInfoFirmware);
        cycleText.setText("" + deviceInfoCycle + "(ms)");
        noteText.setText("" + deviceInfoNote);
        choose_tantou.setOnClickListener(this);
        mSimpleLoadingDialog = new SimpleLoadingDialog(this);
        // Startup loading dialog; it is dismissed only after both the 0xB0 and the 0xA2 replies
        // have arrived.
        mSimpleLoadingDialog.showFirst(getString(R.string.loading));
        // The power-off poll starts 3 s after the view setup, later than the device-info poll
        // started by discovery.
        commandHandler.sendEmptyMessageDelayed(1638,3000);
    }

    /**
     * Applies the same model checks as initView, now using the name parsed from the reply. These
     * calls only hide or reveal views and never undo an earlier change, so for example a hidden
     * auto-off row stays hidden.
     */
    private void setDeviceInfo(Class_DT72Device class_dt72Device) {
        deviceInfoName = class_dt72Device.getDeviceName();
        deviceInfoSerialName = class_dt72Device.getSerialName();
        deviceInfoBattery = class_dt72Device.getBattery();
        deviceInfoFirmware = class_dt72Device.getFirmware();
        deviceInfoCycle = class_dt72Device.getCycle();
        deviceInfoNote = "";

        if (deviceInfoName.contains(AppConfig.R16Name)) {
            if (deviceInfoName.contains(AppConfig.R1600Name)) {
                clear.setOnClickListener(this);
            }else if (deviceInfoName.contains(AppConfig.R1605Name)) {
                device_autooff.setVisibility(View.INVISIBLE);
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1610Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1620Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1630Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1640Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1650Name)) {
                clear.setVisibility(View.VISIBLE);
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1660Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1670Name)) {
                clear.setOnClickListener(this);
            } else if (deviceInfoName.contains(AppConfig.R1675Name)) {
                device_info_settings.setVisibility(View.VISIBLE);
                device_info_settings_line.setVisibility(View.VISIBLE);
                clear.setOnClickListener(this);
            } else {
                choose_tantou.setVisibility(View.INVISIBLE);
                calibration_rl.setVisibility(View.INVISIBLE);
                clear.setOnClickListener(this);
            }
        }

        nameText.setText(deviceInfoName);
        serialText.setText(deviceInfoSerialName);
        batteryText.setText("" + deviceInfoBattery + "%");
        firmwareText.setText("V" + deviceInfoFirmware);
        cycleText.setText("" + deviceInfoCycle + "(ms)");
        noteText.setText("" + deviceInfoNote);
    }



    /**
     * 设置一些能显示什么，不能显示什么
     */
    private void baseShowInfo() {
        // GONE removes the rows from the layout, while INVISIBLE keeps clear's space so the layout
        // does not shift when R1650 reveals it.
        device_rate.setVisibility(View.GONE);
        device_rate_line.setVisibility(View.GONE);

        device_info_settings.setVisibility(View.GONE);
        device_info_settings_line.setVisibility(View.GONE);
        clear.setVisibility(View.INVISIBLE);
    }


    /**
     * 根据蓝牙做具体操作
     */
    private void fastAlarmBleWrite(BleDevice bleDevice, BluetoothGattService mBluetoothGattService, BluetoothGattCharacteristic mBluetoothGattCharacteristic, final byte[] data) {

        if (null != mBluetoothGattService && null != mBluetoothGattCharacteristic) {
            if (alarmOrderTime < maxAlarmOrder) {
                alarmOrderTime++;
            }else {
                return;
            }
            BleManager.getInstance().write(
                    bleDevice,
                    mBluetoothGattService.getUuid().toString(),
                    mBluetoothGattCharacteristic.getUuid().toString(),
                    data,
                    true, false, 500,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            fastAlarmBleWrite(bleDevice, bluetoothGattService, characteristicWrite, writeAlarm);
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            log.e("BleManager====onWriteFailure====" + bleDevice.getName());
                        }
                    });
        }

    }

    /**
     * Sends nothing while the service or characteristic is null. Results are ignored but for a
     * failed alarm write, so reads rely on the resending polls and writes on the ack, the 0xF1
     * reply or a delayed dismiss.
     */
    private void fastBleWrite(BleDevice bleDevice, BluetoothGattService mBluetoothGattService, BluetoothGattCharacteristic mBluetoothGattCharacteristic, final byte[] data) {

        if (null != mBluetoothGattService && null != mBluetoothGattCharacteristic) {
            BleManager.getInstance().write(
                    bleDevice,
                    mBluetoothGattService.getUuid().toString(),
                    mBluetoothGattCharacteristic.getUuid().toString(),
                    data,
                    true, false, 500,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            // No 0xC8 reply follows a failed alarm write to close its loading dialog.
                            if (data == writeAlarm) {
                                mSimpleLoadingDialog.dismiss();
                                Toast.makeText(FastDeviceInfoActivity.this, R.string.setting_fail, android.widget.Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

    }

    /**
     * 点击具体事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_title://返回
                this.onBackPressed();
                break;
            case R.id.device_autooff://关闭时间
                showPowerOffDialog();
                break;
            case R.id.device_info_settings://settings  R1675
                showDeviceSettingDialog();
                break;
            case R.id.clear: //clear
                // Sent once with no connection check; a reply with 0xCF or 0xF1 at index 1
                // produces the toast.
                fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite,clearCalib);
                break;
            case R.id.read_calibration://read calibration
                // With no connection the click does nothing, so no poll is started.
                if (BleManager.getInstance().isConnected(bleDevice)){
                    if (this.tantouIndex ==0){
                        commandHandler.sendEmptyMessage(819);
                    }else if (this.tantouIndex ==1){
                        commandHandler.sendEmptyMessage(1092);
                    }
                }
                break;
            case R.id.write_calibration://write calibration
                // Blanks the last read value; only a later read calibration fills it again.
                read_calibration_value.setText("");
                if (BleManager.getInstance().isConnected(bleDevice)){
                    if (this.tantouIndex ==0){
                        // Writes the frame that onProgressChanged has already filled for the
                        // selected probe.
                        commandHandler.sendEmptyMessage(273);
                    }else if (this.tantouIndex ==1){
                        commandHandler.sendEmptyMessage(546);
                    }
                }
                break;
            case R.id.choose_tantou:
                showTantouDialog();
                break;
        }
    }
    /**
     * device setting
     */
    private void showDeviceSettingDialog() {
        // The dialog object is kept in the field because the receiver fills its switch and edit
        // text from the alarm reply.
        deviceSettingDialog = new DeviceSettingDialog(this).builder()
                .setTitle(getString(R.string.device_settings_title))
                .setBackground(getResources().getDrawable(R.mipmap.toast_actionsheet_single_normal))
                .setEditKeyListener("0123456789")
                .getEditResult(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Tracks every edit, so the settings button always reads the latest text.
                        alarmValue = s.toString();
                    }
                })
                .setDefaultDisplayButton(R.string.device_settings_display_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both display buttons send their fixed frame immediately, without a
                        // loading dialog.
                        fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite, nextAlarm);
                    }
                }).setDisplayNextButton(R.string.device_settings_default_display, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//default alarm
                        fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite, defaultAlarm);
                    }
                })
                .setDismissButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != deviceSettingDialog) {
                            deviceSettingDialog.dismiss();
                        }
                    }
                })
                .getSwitchState(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    }
                }).setSettingsButton(R.string.device_settings, alarmValue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: "25" parses to 25.0f; its four float2byte bytes go to indexes
                        // 8..11, and index 5 becomes 1 when the switch is on and 0 otherwise. The
                        // key listener admits digits only, so the text is a plain integer.
                        if (!TextUtils.isEmpty(alarmValue)) {
                            float floatAlarmValue = Float.parseFloat(alarmValue);
                            byte[] alarmValueArrays = MeterTools.float2byte(floatAlarmValue);
                            writeAlarm[5] = (byte) (deviceSettingDialog.isSwitchCheck() ? 1 : 0);
                            writeAlarm[8] = alarmValueArrays[0];
                            writeAlarm[9] = alarmValueArrays[1];
                            writeAlarm[10] = alarmValueArrays[2];
                            writeAlarm[11] = alarmValueArrays[3];
                            fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite, writeAlarm); //send write alarm
                            // The dialog is closed by the 0xC8 or 0xF1 reply or by a failed write.
                            mSimpleLoadingDialog.showFirst(getString(R.string.loading));
                        } else {
                            android.widget.Toast.makeText(FastDeviceInfoActivity.this, R.string.alarm_value, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        deviceSettingDialog.show();
        // The alarm read is sent 1.5 s after the dialog is shown; its reply fills the dialog only
        // if it is still open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite, readAlarm);//send read alarm
            }
        },1500);
    }


    /**
     * power off
     */
    private void showPowerOffDialog() {
        customAlertDialog = new CustomAlertDialog(this).builder()
                .setMsg(R.string.powertime)
                .setBackground(getResources().getDrawable(R.mipmap.toast_actionsheet_single_normal))
                .setButtonColor(getResources().getColor(R.color.blue_ziti))
                .setEditText(powerOffText.getText().toString().replace("  S", ""))
                .setEditMaxLength(6)//设置可输入长度
                .setEditKeyListener("0123456789")
                .getEditResult(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        powerOffTime = s.toString();
                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton(R.string.sheet_dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values below 60 are refused with a toast. Example: "120" passes, becomes
                        // 120.0f, and its four bytes fill indexes 4..7. An empty field shows the
                        // prompt text instead.
                        if (!TextUtils.isEmpty(powerOffTime)) {
                            if (Long.parseLong(powerOffTime) < 60) {
                                Toast.makeText(FastDeviceInfoActivity.this, R.string.powertime_info, android.widget.Toast.LENGTH_SHORT).show();
                            } else {
                                float floatPowerOFfTime = Float.parseFloat(powerOffTime);
                                byte[] powerOffTimeArrays = MeterTools.float2byte(floatPowerOFfTime);
                                writePowerOff[4] = powerOffTimeArrays[0];
                                writePowerOff[5] = powerOffTimeArrays[1];
                                writePowerOff[6] = powerOffTimeArrays[2];
                                writePowerOff[7] = powerOffTimeArrays[3];
                                fastBleWrite(bleDevice,bluetoothGattService,characteristicWrite, writePowerOff);
                                mSimpleLoadingDialog.showFirst(getString(R.string.loading));
                                // The loading dialog closes after 1.5 s even if no acknowledgement
                                // arrives; the 0xA3 reply may close it sooner.
                                mSimpleLoadingDialog.dismissDelay(1500, new LoadingDialog.DismissDelayEndCallback() {
                                    @Override
                                    public void onEnd(LoadingDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            android.widget.Toast.makeText(FastDeviceInfoActivity.this, R.string.powertime, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        customAlertDialog.show();
    }

    /**
     * choose tantou
     */
    private void showTantouDialog(){
        // The first item is a title row with no listener; the next two pick the first or second
        // probe.
        actionSheetDialog = new ActionSheetDialog(FastDeviceInfoActivity.this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.choose_tantou), R.color.black,
                        null)
                .addSheetItem(getString(R.string.choose_tantou1), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Switching probe relabels, changes the index and puts the value
                                // shown on the bar into that probe's write frame.
                                choose_tantou.setText(R.string.choose_tantou1);
                                tantouIndex = 0;
                                onProgressChanged(seekBar, seekBar.getProgress(), false);
                            }
                        })
                .addSheetItem(getString(R.string.choose_tantou2), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                choose_tantou.setText(R.string.choose_tantou2);
                                tantouIndex = 1;
                                onProgressChanged(seekBar, seekBar.getProgress(), false);
                            }
                        });
        actionSheetDialog.show();
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }


    /**
     * Turns the bar position into the calibration value and stores its float bytes in the write
     * frame of the probe selected now. Example: progress 23 on API 26 or later gives 2.3; below
     * API 26, progress 73 minus 50 gives the same 2.3. It runs on user drags, on setProgress from
     * a read reply when the value changes, and directly from the probe chooser.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            progress+=0;
        }else {
            progress-=50;
        }
        float currentValue = (float) progress / 10.0f;
        write_calibration_value.setText(""+currentValue);
        // The four bytes are copied in the order float2byte returns them.
        byte[] calVByte = MeterTools.float2byte(currentValue);
        if (this.tantouIndex ==0){
            this.writeCalib[4] = calVByte[0];
            this.writeCalib[5] = calVByte[1];
            this.writeCalib[6] = calVByte[2];
            this.writeCalib[7] = calVByte[3];
        }else if (this.tantouIndex ==1){
            this.writeCalib2[4] = calVByte[0];
            this.writeCalib2[5] = calVByte[1];
            this.writeCalib2[6] = calVByte[2];
            this.writeCalib2[7] = calVByte[3];
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, new IntentFilter(BleUtil.DATA_OBJECT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, new IntentFilter(BleUtil.DATA_OBJECT));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume; replies that arrive while stopped are not
        // handled.
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Combines four byte values most significant first. Example: values 0, 0, 3, 232 give 3 × 256
     * + 232 = 1000, shown as "1000(ms)".
     */
    private long getCycle(byte[] bytesCycle) {
        return MeterTools.getShort(bytesCycle[0]) * 256 * 256 * 256 + MeterTools.getShort(bytesCycle[1]) * 256 * 256 + MeterTools.getShort(bytesCycle[2]) * 256 + MeterTools.getShort(bytesCycle[3]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the characteristic callbacks for this device and the observer registration, then
        // cancels every command code so no poll keeps writing after the screen is gone.
        BleManager.getInstance().clearCharacterCallback(bleDevice);
        ObserverManager.getInstance().deleteObserver(this);
        if (null != commandHandler) {
            commandHandler.removeMessages(273);
            commandHandler.removeMessages(546);
            commandHandler.removeMessages(819);
            commandHandler.removeMessages(1092);
            commandHandler.removeMessages(1365);
            commandHandler.removeMessages(1638);
            commandHandler.removeMessages(1911);
        }
    }

    @Override
    public void disConnected(BleDevice disconnectedDevice) {
        // Only a disconnect of the device shown here closes the screen, compared by key; events
        // for other devices are ignored.
        if (null != disconnectedDevice && null != bleDevice && disconnectedDevice.getKey().equals(bleDevice.getKey())) {
            finish();
            return;
        }
    }
}
