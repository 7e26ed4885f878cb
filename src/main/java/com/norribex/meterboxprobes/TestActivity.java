/*
 * Test screen for meter data handling. The name and serial buttons turn the typed text into hex
 * frames and write them to every connected BLE meter. Two other buttons only log the hex form of
 * fixed frames. A broadcast receiver, registered in onResume and removed in onStop, shows each
 * incoming data object and its raw bytes as hex. The remaining buttons post a 500 ms delayed task
 * whose body is empty.
 */
package com.norribex.meterboxprobes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cem.com.reedprobes.R;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.norribex.meterboxprobes.analysis.MeterDataClass;
import com.norribex.meterboxprobes.base.AppConfig;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.ble.DT72AllBLE_Unit;
import com.tjy.Tools.log;

//仪器数据处理类测试接收页面
public class TestActivity extends BaseActivity implements View.OnClickListener {

    private DT72AllBLE_Unit dtAllBLE_Unit;
    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView valuetv;
    private TextView toolbar_left_title;
    /**
     * Both strings start empty and are replaced by the text watchers after each edit, so the frame
     * buttons read the latest input without querying the EditTexts.
     */
    private String nameStr = "";
    private String serialStr = "";
    private TextView textView;
    private Button button1, button2, button3, button4, button5, button6, button7, button11,
            button22, button33;
    private EditText name;
    private EditText serialId;
    private MeterDataClass meterdata;
    private byte[] order1 = {(byte) 0xD5, 0x00, 0x02, (byte) 0xC0, 0x04, 0x0D};
    private byte[] order2 = {(byte) 0xD5, 0x00, 0x02, (byte) 0xC0, 0x02, 0x0D};
    private byte[] order3 = {(byte) 0xD5, 0x00, 0x02, (byte) 0xC0, 0x01, 0x0D};
    private byte[] order4 = {(byte) 0xD5, 0x00, 0x02, (byte) 0xC0, 0x05, 0x0D};
    private byte[] order5 = {(byte) 0xD5, 0x00, 0x02, (byte) 0xC0, 0x03, 0x0D};

    private byte[] order6 = {(byte) 0xD5, 0x00, 0x01, (byte) 0xB1, 0x0D};
    /**
     * Button6 and Button7 turn order7 and order8 into hex strings and only log them; neither is
     * sent to a device.
     */
    private byte[] order7 = {(byte) 0xA9, 0x00, 0x01, (byte) 0xE0, 0x5A};
    private byte[] order8 = {(byte) 0xA9, 0x00, 0x01, (byte) 0xE1, 0x5A};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        initBarAndDrawer();
        initView();
    }

    private void initBarAndDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbartitle = findViewById(R.id.toolbar_title);
        toolbartitle.setText("Test");
        setSupportActionBar(toolbar);
        // Clears the default action bar title so that only the custom toolbar_title text ("Test")
        // appears.
        getSupportActionBar().setTitle(null);
    }

    private void initView() {
        valuetv = findViewById(R.id.valuetv);
        textView = findViewById(R.id.textView);
        toolbar_left_title = findViewById(R.id.toolbar_left_title);

        button1 = (Button) findViewById(R.id.Button1);
        button2 = (Button) findViewById(R.id.Button2);
        button3 = (Button) findViewById(R.id.Button3);
        button4 = (Button) findViewById(R.id.Button4);
        button5 = (Button) findViewById(R.id.Button5);
        button6 = (Button) findViewById(R.id.Button6);
        button7 = (Button) findViewById(R.id.Button7);

        toolbar_left_title.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);

        button11 = (Button) findViewById(R.id.Button11);
        button22 = (Button) findViewById(R.id.Button22);
        button33 = (Button) findViewById(R.id.Button33);

        button11.setOnClickListener(this);
        button22.setOnClickListener(this);
        button33.setOnClickListener(this);

        name = (EditText) findViewById(R.id.name);
        serialId = (EditText) findViewById(R.id.serial_id);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps a copy of the field's whole current text for Button4.
                nameStr = s.toString();

            }
        });
        serialId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps a copy of the serial field's whole current text for Button5.
                serialStr = s.toString();

            }
        });

    }


    //把字符串转asicc
    private String StringtoAscii(String value) {
        // Each char is appended as its code in hex with no separator, e.g. "AB" gives "41" + "42"
        // = "4142"; an empty string gives "".
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray(); //将字符串转为字符数组
        //循环输出
        for (int i = 0; i < chars.length; i++) {
            sbu.append(Integer.toHexString(chars[i]));
        }
        log.e("=====cc===="+sbu);
        return sbu.toString();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_title:
                // The left toolbar title acts as a back control and closes this screen.
                finish();
                break;
            case R.id.Button1:
                // Button1 to Button3, Button11 and Button22 all go through writeDataOrder and send
                // nothing themselves.
                writeDataOrder();
                break;
            case R.id.Button2:
                writeDataOrder();
                break;
            case R.id.Button3:
                writeDataOrder();
                break;
            case R.id.Button4:
                // Hex frame is the fixed prefix, then the name's hex from StringtoAscii, then the
                // "0d" terminator; it goes to every connected meter.
                writeToMeters(BleUtil.hex_dec("D5000DD10B" + StringtoAscii(nameStr) + "0d"));
                break;
            case R.id.Button5://序列号
                // Same layout as the name frame but with its own prefix, e.g. serial "12" gives
                // "D5000cc10a" + "3132" + "0d" before hex_dec turns it into bytes.
                writeToMeters(BleUtil.hex_dec("D5000cc10a" + StringtoAscii(serialStr) + "0d"));
                break;
            case R.id.Button6:
                // dec_hex renders the byte array as a hex string, which is only logged.
                String order7Hex = BleUtil.dec_hex(order7);
                log.e("=====order7===="+order7Hex);
                break;
            case R.id.Button7:
                String order8Hex = BleUtil.dec_hex(order8);
                log.e("=====order8===="+order8Hex);
                break;
            case R.id.Button11:
                writeDataOrder();
                break;
            case R.id.Button22:
                writeDataOrder();
                break;
        }

    }



    /** Writes the frame on the main service of every connected meter. */
    private void writeToMeters(byte[] frame) {
        // Each connected device gets the same frame; with no device connected, nothing is written.
        // The FastBle arguments ask for the frame to be split into packets, for the next packet to
        // go without waiting for the previous one to succeed, and for 500 ms between packets. Both
        // callbacks ignore the result.
        for (BleDevice device : BleManager.getInstance().getAllConnectedDevice()) {
            BleManager.getInstance().write(device, AppConfig.UUID_Main_Service, AppConfig.UUID_Main_Service_Characteristic_Write,
                    frame, true, false, 500, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                        }
                    });
        }
    }

    private void writeDataOrder() {
        // A Handler created here binds to the main thread's looper, and the posted task runs there
        // 500 ms later with an empty body.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            //Delay 500ms之后要执行的逻辑
            @Override
            public void run() {

            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 13 (TIRAMISU) an export flag can be passed; RECEIVER_EXPORTED lets
        // DATA_OBJECT broadcasts from other apps reach this receiver as well as the app's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, new IntentFilter(BleUtil.DATA_OBJECT), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, new IntentFilter(BleUtil.DATA_OBJECT));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume, so the screen stops receiving meter data once
        // it is no longer visible.
        unregisterReceiver(mGattUpdateReceiver);
    }

    //数据监听
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Intents for other actions are ignored.
            if (BleUtil.DATA_OBJECT.equals(action)) {
                // The "obj" extra is shown as sent, while the "bledata" byte array is shown as
                // hex. Each view is checked for null before its text is set.
                final String bleobj = intent.getStringExtra("obj");
                if(textView!=null){
                    textView.setText(bleobj);
                }
                if(valuetv!=null){
                    final byte[] data = intent.getByteArrayExtra("bledata");
                    String orderStr = BleUtil.dec_hex(data);
                    valuetv.setText(orderStr);
                }
            }
        }
    };
}
