/*
 * Lets the user pick one of the BLE devices that were connected when the screen opened, choose a
 * calibration point from 1 to 15, and send that point's command to the device, while the device's
 * live readings are shown. Raw bytes arrive through DT72AllBLE_Unit's callback and go to
 * FastMeterDataClass.LoadData, which returns them parsed through onMeterData. Only readings from
 * the chosen device reach the value text. To send, the code builds the command with getPoint_CMD,
 * finds the main service's write characteristic on the device's GATT, and writes it through
 * FastBle after a 500 ms delay. currentDevice and calibrationPoint are the shared state: the two
 * dialogs set them, and the send and display paths read them.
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
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.afastble.FastBleBaseData;
import com.norribex.meterboxprobes.afastble.FastBleMeterDataCallback;
import com.norribex.meterboxprobes.afastble.FastMeterDataClass;
import com.norribex.meterboxprobes.analysis.AlarmData;
import com.norribex.meterboxprobes.analysis.CalibrationData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.base.AppConfig;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.ble.DT72AllBLE_Unit;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.tjy.Tools.log;

import java.util.ArrayList;
import java.util.List;

public class CalibrationActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView toolbarLeftTitle;

    //切换蓝牙设备
    private TextView deviceName;
    //选择校准点
    private byte calibrationPoint=0x01;
    private TextView pointSelect;
    /**
     * Null until a device is tapped in the device sheet; both the send button and the live-value
     * display do nothing while it is null.
     */
    private BleDevice currentDevice;
    //现在点和对应的一些回复数据（实际上是数据值）
    private TextView currentValue;
    //点的弹窗
    private ActionSheetDialog actionSheetDialog;

    /**
     * Shared singletons obtained in initBleListener; meterdata both parses incoming readings and
     * builds the calibration command bytes, so the send button checks it before use.
     */
    private FastMeterDataClass meterdata;
    private DT72AllBLE_Unit dtAllBLE_Unit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibration_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
       toolbarLeftTitle= (TextView) findViewById(R.id.toolbar_left_title);

        toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalibrationActivity.this.finish();
            }
        });

        setSupportActionBar(toolbar);
        // The action bar title is cleared so only the layout's own toolbar TextViews show a title.
        getSupportActionBar().setTitle(null);
        deviceName= (TextView) findViewById(R.id.calibration_text1);
        TextView deviceSelect= (TextView) findViewById(R.id.calibration_text2);
        pointSelect= (TextView) findViewById(R.id.calibration_text3);
        currentValue= (TextView) findViewById(R.id.calibration_text4);
        TextView sendValue= (TextView) findViewById(R.id.calibration_text5);
        deviceSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceList();
            }
        });
        pointSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointDialog();
            }
        });
        // Snapshot of the devices FastBle reports as connected at creation time. Devices that
        // connect later do not appear in the device sheet until the screen is recreated. Copying
        // into a separate list means the clear in onDestroy empties only this activity's list.
        deviceArrayList=new ArrayList<>();
        List<BleDevice>connectedDevices=BleManager.getInstance().getAllConnectedDevice();
        for(BleDevice bleDevice:connectedDevices){
            deviceArrayList.add(bleDevice);
        }
        initBle();
        // Sets meterdata and dtAllBLE_Unit, which the send button below and the live display
        // depend on.
        initBleListener();
        sendValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both guards are needed: without a chosen device there is no GATT to write to,
                // and meterdata turns the selected point into command bytes, e.g. choosing point 3
                // passes 0x03 here.
                if(currentDevice!=null&&meterdata!=null)
                {
                    byte[] data=meterdata.getPoint_CMD(calibrationPoint);
                    mateWriteBluetoothGattServiceAndBluetoothGattCharacteristic(currentDevice,data);
                }
            }
        });
    }
    /**
     * 匹配蓝牙GATT服务和蓝牙GATT characteristic 之后直接往ble设备写入字节数据
     *
     * @param mBleDevice 蓝牙设备
     * @param cmdBytes hex命令
     */
    private void mateWriteBluetoothGattServiceAndBluetoothGattCharacteristic(final BleDevice mBleDevice, final byte[] cmdBytes) {

        BluetoothGatt gatt;
        gatt = BleManager.getInstance().getBluetoothGatt(mBleDevice);
        // When the device has no GATT or no discovered services, nothing is written and nothing is
        // reported to the user.
        if (gatt != null && gatt.getServices() != null && gatt.getServices().size() > 0) {
            for (final BluetoothGattService bluetoothGattService : gatt.getServices()) {

                // UUID.toString() produces lowercase hex, so this exact string match succeeds only
                // if AppConfig.UUID_Main_Service is written in lowercase.
                if(bluetoothGattService.getUuid().toString().equals(AppConfig.UUID_Main_Service)){
                 List<BluetoothGattCharacteristic> list=bluetoothGattService.getCharacteristics();//必须得到当前服务中所有的characteristic看哪个是写的
                    for(final BluetoothGattCharacteristic bluetoothGattCharacteristic:list){
                        int charaProp = bluetoothGattCharacteristic.getProperties();
                        String characteristicUuid=bluetoothGattCharacteristic.getUuid().toString();
                        if(characteristicUuid.equals(AppConfig.UUID_Main_Service_Characteristic_Write)){//WRITE:8
                            // The characteristic must both carry the configured write UUID and
                            // advertise PROPERTY_WRITE; one offering only write-without-response
                            // is skipped.
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                // The write is posted 500 ms later on the main thread; if more
                                // than one characteristic matched, each would get its own delayed
                                // write of the same bytes.
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fastBleWrite(mBleDevice,cmdBytes,bluetoothGattService,bluetoothGattCharacteristic);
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
     * Hands the command to FastBle using the service and characteristic UUIDs that were already
     * matched. A failed write is shown as a toast.
     */
    private void fastBleWrite(BleDevice mBleDevice, byte[] cmdBytes, BluetoothGattService bluetoothGattService,BluetoothGattCharacteristic bluetoothGattCharacteristic){
        // The true, false and 500 arguments are FastBle's split, send-next-only-after-success and
        // inter-packet interval options. A long command is therefore cut into packets sent 500 ms
        // apart, without waiting for each packet to succeed.
        BleManager.getInstance().write(
                mBleDevice,
                bluetoothGattService.getUuid().toString(),
                bluetoothGattCharacteristic.getUuid().toString(),
                cmdBytes,
                true,
                false,
                500,
                new BleWriteCallback() {
                    // Success is silent; the user only gets feedback when a write fails.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        android.widget.Toast.makeText(CalibrationActivity.this, R.string.setting_fail, android.widget.Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private ActionSheetDialog deviceSheetDialog;

    private ArrayList<BleDevice> deviceArrayList;

    /**
     * Builds a fresh sheet on every call from deviceArrayList: first a header row whose click does
     * nothing, then one row per device name.
     */
    private void showDeviceList(){
        deviceSheetDialog=new ActionSheetDialog(CalibrationActivity.this).builder();
        deviceSheetDialog.setCancelable(true).setCanceledOnTouchOutside(true);
        deviceSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        deviceSheetDialog.addSheetItem(getString(R.string.point_select), R.color.black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                    }
                });
        for(int i=0;i<deviceArrayList.size();i++)
        {
            deviceSheetDialog.addSheetItem(deviceArrayList.get(i).getName(), R.color.actionsheet_blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            log.e("=====which====="+which);
                            // Sheet positions run two above list indices here, so the header row
                            // is skipped; e.g. tapping the first device gives which 2 and selects
                            // deviceArrayList.get(0).
                            currentDevice=deviceArrayList.get(which-2);
                            deviceName.setText(currentDevice.getName());

                        }
                    });
        }
        deviceSheetDialog.show();
    }

    /**
     * Wires the data path. DT72AllBLE_Unit delivers raw bytes per device, LoadData parses them,
     * and the parsed result returns through onMeterData. Only the device-aware callbacks do
     * anything; the other overloads are ignored.
     */
    private void initBleListener() {
        meterdata=FastMeterDataClass.getInstance();
        dtAllBLE_Unit=DT72AllBLE_Unit.getInstance();
        meterdata.setOnDataCallback(new FastBleMeterDataCallback() {
            @Override
            public void onMeterData(FastBleBaseData bleBaseData) {

            }

            @Override
            public void onMeterData(BleDevice device, FastBleBaseData baseData) {
                // Reference comparison: a reading is shown only when the callback passes the same
                // BleDevice object that was picked from the sheet, and data from every other
                // device is dropped.
                if(device==currentDevice)
                {
                    showCurrentPointValue(baseData);
                }
            }

            @Override
            public void onMeterCalibrationData(CalibrationData calibrationData) {

            }

            @Override
            public void onMeterByte(byte[] bytes) {

            }

            @Override
            public void onMeterR1675AlarmData(AlarmData alarmData) {

            }

            @Override
            public void onMeterName(String meterName) {

            }

            @Override
            public void onMeterName(BleDevice bleDevice, String meterName) {

            }

            @Override
            public void onMeterName(BleDevice bleDevice, String meterName, Class_DT72Device dt72Device, byte[] bytes) {

            }
        });
        dtAllBLE_Unit.setBluetoothDataCallback(new DT72AllBLE_Unit.BluetoothDataCallback() {
            @Override
            public void onChangeBytes(byte[] bytes) {

            }

            @Override
            public void onChangeBytes(BleDevice device, byte[] value) {
                // Feeds each device's raw bytes into the parser, which in turn triggers
                // onMeterData above with the parsed result.
                meterdata.LoadData( device,value);
            }
        });
    }

    /**
     * Builds the point sheet: a header row whose click does nothing, then points 1 to 15. Each
     * point stores its code 0x01 to 0x0F in calibrationPoint and shows its label in pointSelect.
     * calibrationPoint starts at 0x01, so sending without opening this sheet uses point 1.
     */
    private void showPointDialog(){
        actionSheetDialog =new ActionSheetDialog(CalibrationActivity.this).builder();
        actionSheetDialog.setCancelable(true).setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem(getString(R.string.point_select), R.color.black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_1), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x01;
                        pointSelect.setText(R.string.point_1);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_2), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x02;
                        pointSelect.setText(R.string.point_2);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_3), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x03;
                        pointSelect.setText(R.string.point_3);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_4), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x04;
                        pointSelect.setText(R.string.point_4);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_5), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x05;
                        pointSelect.setText(R.string.point_5);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_6), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x06;
                        pointSelect.setText(R.string.point_6);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_7), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x07;
                        pointSelect.setText(R.string.point_7);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_8), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x08;
                        pointSelect.setText(R.string.point_8);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_9), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x09;
                        pointSelect.setText(R.string.point_9);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_10), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // From point 10 on the codes continue in hex, e.g. point 10 is 0x0A and
                        // point 15 is 0x0F.
                        calibrationPoint=0x0A;
                        pointSelect.setText(R.string.point_10);
                    }
                });

        actionSheetDialog.addSheetItem(getString(R.string.point_11), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x0B;
                        pointSelect.setText(R.string.point_11);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_12), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x0C;
                        pointSelect.setText(R.string.point_12);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_13), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x0D;
                        pointSelect.setText(R.string.point_13);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_14), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x0E;
                        pointSelect.setText(R.string.point_14);
                    }
                });
        actionSheetDialog.addSheetItem(getString(R.string.point_15), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        calibrationPoint=0x0F;
                        pointSelect.setText(R.string.point_15);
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
     * Formats each reading as its 1-based index, an equals sign and the value, with a comma after
     * each; e.g. values 12.3 and 4.5 give "1=12.3,2=4.5,". The loop bound comes from
     * getMeterDataSize, so getValueList must hold at least that many entries. A null data object
     * leaves the previous text on screen.
     */
    private void showCurrentPointValue(FastBleBaseData bleBaseData){
        if(bleBaseData!=null&&currentValue!=null)
        {
            StringBuffer stringBuffer=new StringBuffer();
            for(int i=0;i<bleBaseData.getMeterDataSize();i++)
            {
                String value=bleBaseData.getValueList().get(i);
                stringBuffer.append((i+1)+"="+value+",");
            }
            currentValue.setText(stringBuffer.toString());
        }
    }

    private void initBle() {
    }
    //region 蓝牙各种回调,数据回调
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only BleUtil.DATA_OBJECT broadcasts are handled, and their payload is read from the
            // "bledata" extra.
            final String action = intent.getAction();
            if(BleUtil.DATA_OBJECT.equals(action))
            {
                byte[] data = intent.getByteArrayExtra("bledata");
                if(data!=null)
                {
                    byte type = data[1];
                }

            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        //如果要恢复接收广播信息
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
        {
            // The three-argument registerReceiver taking RECEIVER_EXPORTED exists from API 33
            // (TIRAMISU); older versions use the two-argument form with the same filter.
            registerReceiver(mGattUpdateReceiver,new IntentFilter(BleUtil.DATA_OBJECT),
                    Context.RECEIVER_EXPORTED);
        }
        else {
            registerReceiver(mGattUpdateReceiver,new IntentFilter(BleUtil.DATA_OBJECT));
        }// 注册广播
    }
    /**
     * ui组件暂停不接收广播信息
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the registration made in onResume, so no data broadcasts are received while the
        // screen is stopped.
        unregisterReceiver(mGattUpdateReceiver);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dtAllBLE_Unit is null only if initBleListener never ran; otherwise the shared instance
        // is shut down together with this screen.
        if(dtAllBLE_Unit!=null) dtAllBLE_Unit.shutdown();
        // After this the device list is gone, so nothing may read deviceArrayList once the
        // activity is destroyed.
        if(deviceArrayList!=null ){
            deviceArrayList.clear();
            deviceArrayList=null;
        }
    }
    //endregion
}
