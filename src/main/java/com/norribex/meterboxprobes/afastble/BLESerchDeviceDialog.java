/*
 * Shows a dialog that lists BLE devices found during a scan and lets the user pick one. Scan
 * results come in through addDevice, which keeps a local list and the DeviceAdapter in step, so a
 * tapped row position indexes the local list directly. The rotating refresh icon also serves as
 * the search flag: while its animation runs, the dialog counts as searching. Taps on the icon,
 * selections and closing are all reported through the OnBleSelectDeviceCallback.
 */
package com.norribex.meterboxprobes.afastble;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.DeviceAdapter;
import com.norribex.meterboxprobes.listener.OnBleSelectDeviceCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BLESerchDeviceDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView deviveListview;
    private TextView devInfo;
    private ImageView refreshImv;
    private Animation animation;
    /**
     * Kept in the same order as the adapter's rows, because onItemClick maps a row position back
     * to a device through this list.
     */
    private List<BleDevice> lisDevices;
    private DeviceAdapter adapter;
    /**
     * Null until a row is tapped while a callback is set; show does not reset it.
     */
    private BleDevice userLastSelect;
    private OnBleSelectDeviceCallback bleCallback;
    private Context mContext;

    public BLESerchDeviceDialog(Context context) {
        super(context, R.style.searchDialog);
        this.mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.ble_searchlayout);  //加载对话框布局
        lisDevices = new ArrayList<>();
        adapter = new DeviceAdapter(this.mContext);

        deviveListview = findViewById(R.id.ble_searchListview);
        devInfo = findViewById(R.id.ble_infoTitle);
        refreshImv = findViewById(R.id.ble_search_refresh);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);

        deviveListview.setAdapter(adapter);
        deviveListview.setOnItemClickListener(this);
        refreshImv.setOnClickListener(this);
    }

    /**
     * Duplicates, judged by BleDevice.equals, are ignored, so repeated scan reports of one device
     * leave a single row.
     */
    public void addDevice(BleDevice device) {
        if (!lisDevices.contains(device)) {
            lisDevices.add(device);
            adapter.addDevice(device);
            adapter.notifyDataSetChanged();
        }
    }

    public BleDevice getLastDevice() {
        return userLastSelect;
    }

    public void setOnBleSelectDeviceCallback(OnBleSelectDeviceCallback callback) {
        this.bleCallback = callback;
    }

    /**
     * Empties the list from any earlier session before opening, and clears a running animation
     * first so the rotation restarts from the beginning.
     */
    public void show() {
        lisDevices.clear();
        adapter.clearConnectedDevice();
        adapter.clearScanDevice();
        adapter.notifyDataSetChanged();

        devInfo.setText(R.string.ble_searchText);
        if (refreshImv.getAnimation() != null) {
            refreshImv.clearAnimation();
        }
        refreshImv.startAnimation(animation);
        super.show();
    }

    public void dismiss() {
        if (bleCallback != null) {
            bleCallback.DialogClose();
        }
        refreshImv.clearAnimation();
        super.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a callback the tap does nothing, and the selection is not recorded.
        if (bleCallback != null) {
            userLastSelect = lisDevices.get(position);

            devInfo.setText(R.string.ble_connectText);
            bleCallback.BleDeviceSelect(userLastSelect);

            // Stopping the spin marks the search as over, so the next tap on the refresh icon
            // starts a new scan.
            refreshImv.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        boolean isSearch = true;
        // A running animation means a search is in progress, so a tap stops it and reports false;
        // otherwise the list is emptied, spinning starts and true is reported.
        if (refreshImv.getAnimation() != null) {
            refreshImv.clearAnimation();
            isSearch = false;
        } else {
            lisDevices.clear();
            adapter.clearConnectedDevice();
            adapter.clearScanDevice();
            adapter.notifyDataSetChanged();
            refreshImv.startAnimation(animation);
            isSearch = true;
        }

        if (bleCallback != null) {
            bleCallback.SearchState(isSearch);
        }
    }
}
