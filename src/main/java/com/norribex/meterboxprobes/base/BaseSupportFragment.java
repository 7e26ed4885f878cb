/*
 * Holds the state the host pushes into each mode fragment through setters: meters, current names,
 * values and units, the connect flag and the record-start listener. The lists are kept by
 * reference, so the fragment sees later changes the host makes to them. initProgress builds the
 * dialog that export code shows and dismisses.
 */
package com.norribex.meterboxprobes.base;

import android.app.ProgressDialog;
import android.net.Uri;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.listener.OnStartRecordListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the mode fragments. The main screen hands each one the connected meters and the latest
 * names, display values and units; the export scaffolding (progress dialog, output folder, last
 * file, share Uris) is shared here.
 */
public class BaseSupportFragment extends SupportFragment {
    protected ArrayList<Class_DT72Device> devices;
    protected ArrayList<String> currentNames;
    protected ArrayList<String> currentValues;
    protected ArrayList<String> currentUnits;
    protected boolean connectState;
    protected OnStartRecordListener onStartListener;

    protected ProgressDialog myDialog;
    protected String SAVE_EXCEL_PATH;
    protected String excelPath;
    protected ArrayList<Uri> dataPathStrings;
    /**
     * Each fragment has its own instance; SimpleDateFormat keeps mutable state, so use it from one
     * thread only.
     */
    protected SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void setConnectState(boolean connectState) {
        this.connectState = connectState;
    }

    public boolean isConnectState() {
        return connectState;
    }

    /**
     * Kept by reference, not copied.
     */
    public void setConnectedDevice(ArrayList<Class_DT72Device> devices) {
        this.devices = devices;
    }

    public void setConnectedDeviceName(ArrayList<String> names) {
        currentNames = names;
    }

    public void setConnectedDeviceValue(ArrayList<String> values) {
        currentValues = values;
    }

    public void setConnectedUnitValue(ArrayList<String> units) {
        currentUnits = units;
    }

    public void setOnStartListener(OnStartRecordListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    /**
     * Needs getContext() and resources, so call it only while the fragment is attached. Because
     * the dialog cannot be cancelled by the back key or an outside touch, the export code must
     * dismiss it itself.
     */
    protected void initProgress() {
        myDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
        myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr));
        myDialog.setMessage(getString(R.string.share_excel_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }
}
