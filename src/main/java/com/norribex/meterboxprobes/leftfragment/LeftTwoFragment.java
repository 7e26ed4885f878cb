/*
 * Shows live readings from connected Bluetooth meters, turns them into stored records, and exports
 * those records as a PDF report or a CSV file to share. Readings arrive through either addValue
 * overload, which always feeds the content view. Depending on the flow_mode_one setting, addValue
 * then either stores the next reading after a capture click (mode 0) or collects the first four
 * channels while the ripple recording runs, so that stopping stores their averages. Records
 * accumulate in meterValueList, meterTimeList and currentValues, and clearRecords empties these
 * lists together. CSV export runs in LocalCsvTask off the main thread and passes its path through
 * excelPath to the handler, which closes the progress dialog and opens the share chooser.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.ImportPdfActivity;
import com.norribex.meterboxprobes.VolumeFlowSetActivity;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.devicetype.DeviceType;
import com.norribex.meterboxprobes.devicetype.DeviceTypeUtil;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.norribex.meterboxprobes.view.LeftTwoContentView;
import com.norribex.meterboxprobes.view.RippleLayout;
import com.clj.fastble.data.BleDevice;
import com.tjy.Tools.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the listener for its own bottom menu buttons, and onClick dispatches on the clicked
 * view's id.
 */
public class LeftTwoFragment extends BaseSupportFragment implements View.OnClickListener {

    private LeftTwoContentView leftTwoContentView;
    private RelativeLayout bottom_menu_setting_rl, bottom_menu_edit_rl, bottom_menu_share_rl;
    private RippleLayout bottom_menu_play_rl;
    private ImageView bottom_menu_first_imv, bottom_menu_second_imv, bottom_menu_third_imv, bottom_menu_fourth_imv;
    private ActionSheetDialog actionSheetDialog;
    /**
     * In mode 0 this is a pending request to store the next reading, which addValue consumes. In
     * the other mode it is true while a recording collects readings.
     */
    private boolean addData;
    /**
     * Follows the recording state. It is set true when the ripple starts and false whenever it
     * stops.
     */
    private boolean start;
    /**
     * Turns true on the first addValue call, so the edit and play buttons get their active images
     * only once.
     */
    private boolean editClickable;
    /**
     * Holds the device list from the latest addValue call. Edit and play do nothing while it is
     * empty.
     */
    private ArrayList<BleDevice> deviceArray;
    /**
     * Set on each addValue call to tell whether that call's device set differed from the previous
     * one.
     */
    private boolean deviceRefresh;
    /**
     * Holds one list of floats per stored record. Each list becomes one CSV data row, paired by
     * index with meterTimeList.
     */
    private ArrayList<ArrayList<Float>> meterValueList = new ArrayList<>();
    // The capture time of each record in meterValueList, at the same index.
    private ArrayList<Date> meterTimeList = new ArrayList<>();
    /**
     * Gets one entry per counted capture: the flow_mode_three setting at that moment. The list is
     * passed to the PDF screen.
     */
    private ArrayList<Integer> flow_mode_threes = new ArrayList<>();
    /**
     * The capture count shown on the badge. Sharing is offered only while it is above zero.
     */
    private int allModeDataSize = 0;
    /**
     * Runs on the thread that created the fragment. Message 1 shows the progress dialog before the
     * export. Message 2 hides it and then opens the share chooser for excelPath, or reports the
     * failure when no file was written.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The isShowing checks make repeated messages harmless. A second message 1
                    // does not show the dialog again, and message 2 with the dialog already closed
                    // skips the dismiss.
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    break;
                case 2:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    // onPostExecute sets excelPath just before it sends message 2, so the value
                    // checked here belongs to this export.
                    if (excelPath == null) {
                        Toast.makeText(getContext(), R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    shareCsv();
                    Toast.makeText(getContext(), R.string.share_save_ok, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }

    });

    public static LeftTwoFragment newInstance() {
        Bundle args = new Bundle();
        LeftTwoFragment fragment = new LeftTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(cem.com.reedprobes.R.layout.fragment_left_two, container, false);
        initView(view);
        return view;
    }

    /**
     * Must run before any addValue call, because addValue reads deviceArray and the menu views
     * assigned here. CSV files go to a folder named after the app name followed by "/importexcel".
     */
    private void initView(View view) {
        SAVE_EXCEL_PATH = getResources().getString(R.string.app_name) + "/importexcel";
        deviceArray = new ArrayList<>();
        leftTwoContentView = (LeftTwoContentView) view.findViewById(R.id.lefttwo_contentview);

        bottom_menu_setting_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_edit_rl);
        bottom_menu_play_rl = (RippleLayout) view.findViewById(R.id.bottom_menu_play_rl);
        bottom_menu_share_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_share_rl);

        bottom_menu_first_imv = (ImageView) view.findViewById(R.id.bottom_menu_first_imv);
        bottom_menu_second_imv = (ImageView) view.findViewById(R.id.bottom_menu_second_imv);
        bottom_menu_third_imv = (ImageView) view.findViewById(R.id.bottom_menu_third_imv);
        bottom_menu_fourth_imv = (ImageView) view.findViewById(R.id.bottom_menu_fourth_imv);

        // The cover images mark edit and play as inactive. The first addValue call replaces them
        // with the active images.
        bottom_menu_second_imv.setBackgroundResource(R.mipmap.edit_bg_cover);
        bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play_cover);
        bottom_menu_edit_rl.setClickable(false);
        bottom_menu_third_imv.setClickable(false);
        editClickable = false;

        bottom_menu_setting_rl.setOnClickListener(this);
        bottom_menu_edit_rl.setOnClickListener(this);
        bottom_menu_share_rl.setOnClickListener(this);
        bottom_menu_third_imv.setOnClickListener(this);
        initProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_menu_setting_rl:
                // A recording in progress is dropped without storing an average before the
                // settings screen opens.
                resetRecordAnim();
                Intent i = new Intent();
                i.setClass(getActivity(), VolumeFlowSetActivity.class);
                startActivity(i);
                break;
            case R.id.bottom_menu_edit_rl:
                // Edit acts only after a reading has reported at least one device.
                if (deviceArray != null && deviceArray.size() > 0) {
                    showEditDialog();
                }
                break;
            case R.id.bottom_menu_third_imv:
                if (deviceArray != null && deviceArray.size() > 0) {
                    // Mode 0 captures single readings. The click only raises a request, and the
                    // next addValue call stores the reading.
                    if (MeterBoxPorConfig.getInstance().getFlow_mode_one() == 0) {
                        // Further clicks are ignored until a reading consumes the pending request,
                        // so each click counts at most once.
                        if (!addData) {
                            addData = true;
                            // The badge count and the mode entry are added at click time. The
                            // record itself is added when the next reading arrives.
                            allModeDataSize = allModeDataSize + 1;
                            leftTwoContentView.setBadgeNumber(allModeDataSize);
                            if (flow_mode_threes == null) {
                                flow_mode_threes = new ArrayList<>();
                            }
                            flow_mode_threes.add(MeterBoxPorConfig.getInstance().getFlow_mode_three());
                        }
                    } else {
                        // addData and the ripple flip together, so readings are collected exactly
                        // while the animation runs.
                        addData = !addData;
                        if (bottom_menu_play_rl.isRippleAnimationRunning()) {
                            bottom_menu_play_rl.stopRippleAnimation();
                            bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play);
                            start = false;
                            // Stopping averages each channel over the readings gathered since the
                            // start. For example, channel one readings 1.0, 2.0 and 3.0 average to
                            // 2.0.
                            float avg1 = getAvgValue(list1);
                            float avg2 = getAvgValue(list2);
                            float avg3 = getAvgValue(list3);
                            float avg4 = getAvgValue(list4);

                            // Locale.US keeps a dot as the decimal separator. This lets
                            // Float.valueOf below parse the text back, which it could not do with
                            // a comma.
                            String avgText1=String.format(Locale.US, "%.1f",avg1);
                            String avgText2=String.format(Locale.US, "%.1f",avg2);
                            String avgText3=String.format(Locale.US, "%.1f",avg3);
                            String avgText4= String.format(Locale.US, "%.1f",avg4);
                            // The sample lists are emptied so the next recording starts from no
                            // readings.
                            list1.clear();
                            list2.clear();
                            list3.clear();
                            list4.clear();
                            // A stop with no reading since the start stores nothing.
                            if (avgUnitValues.size() < 4) break;

                            ArrayList<String> avgArr = new ArrayList<>();
                            // Needs at least four units in avgUnitValues. They are latched by
                            // addValue on the first reading taken while recording.
                            avgArr.add(avgText1+"("+avgUnitValues.get(0)+")");
                            avgArr.add(avgText2+"("+avgUnitValues.get(1)+")");
                            avgArr.add(avgText3+"("+avgUnitValues.get(2)+")");
                            avgArr.add(avgText4+"("+avgUnitValues.get(3)+")");
                            leftTwoContentView.addAvgResult(avgArr);
                            if (currentValues==null){
                                currentValues=new ArrayList<>();
                            }
                            // ArrayList.toString joins the entries in brackets, giving text such
                            // as "[2.0(unit), 4.5(unit), ...]" for the share and PDF data.
                            currentValues.add(avgArr.toString());
                            ArrayList<Float> meter_one_lists=new ArrayList<>();
                            // Parsing the formatted text means the stored record carries the
                            // rounded value. For example, an average of 12.345 is stored as 12.3.
                            meter_one_lists.add(Float.valueOf(avgText1));
                            meter_one_lists.add(Float.valueOf(avgText2));
                            meter_one_lists.add(Float.valueOf(avgText3));
                            meter_one_lists.add(Float.valueOf(avgText4));
                            meterValueList.add(meter_one_lists);
                            meterTimeList.add(new Date());
                            // Reached only after the unit check above, so a stop that skipped
                            // storing leaves the count unchanged.
                            allModeDataSize = allModeDataSize + 1;
                            leftTwoContentView.setBadgeNumber(allModeDataSize);
                            if (flow_mode_threes == null) {
                                flow_mode_threes = new ArrayList<>();
                            }
                            flow_mode_threes.add(MeterBoxPorConfig.getInstance().getFlow_mode_three());
                        } else {
                            bottom_menu_play_rl.startRippleAnimation();
                            bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_stop);
                            start = true;
                        }
                    }
                }
                break;
            case R.id.bottom_menu_share_rl:
                if (isConnectState()) {
                    if (allModeDataSize > 0) {
                        showShareDialog();
                    } else {
                        Toast.makeText(_mActivity, R.string.no_record_data, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(_mActivity, R.string.connect_device_first, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Sums the list and divides by its size. An empty list yields NaN, because float 0/0 is NaN.
     * The list is cleared before returning, so each set of samples is averaged once.
     */
    private float getAvgValue(ArrayList<Float> list) {
        float avg = 0f;
        float value = 0f;
        for (Float f : list) {
            value = value + f;
        }
        avg = value / list.size();
        list.clear();
        log.e("=======" + avg);

        return avg;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The first sheet item has an empty handler, so only the second one acts.
     */
    private void showEditDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.volume_edit_title), R.color.black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {

                    }
                })
                .addSheetItem(getString(R.string.volume_edit_title2), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Clears the values shown in the view and zeroes the badge count.
                                // Unlike resetRecordValue, it leaves the record lists and
                                // currentValues as they are.
                                leftTwoContentView.resetValue();
                                allModeDataSize = 0;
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
     * The first item has an empty handler. The second opens the PDF screen with the recorded data,
     * and the third writes and shares a CSV file.
     */
    private void showShareDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.sheet_edit_option), R.color.black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {

                    }
                })
                .addSheetItem(getString(R.string.sheet_edit_pdf), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ImportPdfActivity.class);
                                ArrayList<String> pdf_ss_name = new ArrayList<>();
                                ArrayList<String> pdf_ss_sn = new ArrayList<>();
                                ArrayList<String> pdf_ss_firm = new ArrayList<>();
                                // Only devices whose name maps to DeviceType.DT72A contribute a
                                // name, serial and firmware. The three lists therefore stay the
                                // same length and are aligned by index.
                                if (devices != null && devices.size() > 0) {
                                    for (Class_DT72Device cs72 : devices) {
                                        if (DeviceTypeUtil.getDeviceType(cs72.getDeviceName()) == DeviceType.DT72A) {
                                            pdf_ss_name.add(cs72.getDeviceName());
                                            pdf_ss_sn.add(cs72.getSerialName());
                                            pdf_ss_firm.add(cs72.getFirmware());
                                        }
                                    }
                                }
                                // ImportPdfActivity reads these keys. The boolean "lefttwo" extra
                                // marks the launch as coming from this screen.
                                intent.putStringArrayListExtra("pdfDeviceNameKey", pdf_ss_name);
                                intent.putStringArrayListExtra("pdfSerialNameKey", pdf_ss_sn);
                                intent.putStringArrayListExtra("pdfFirmwareKey", pdf_ss_firm);
                                intent.putStringArrayListExtra("pdfNameKey", currentNames);
                                intent.putStringArrayListExtra("pdfValueKey", currentValues);
                                intent.putIntegerArrayListExtra("pdfVolumeFlowStateThreeKey",flow_mode_threes);
                                intent.putExtra("lefttwo",true);
                                startActivity(intent);
                            }
                        }).addSheetItem(getString(R.string.sheet_edit_excel), R.color.actionsheet_blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // CSV export starts only when some record text exists. Otherwise the tap
                        // does nothing.
                        if (currentValues != null && currentValues.size() > 0) {
                            new LocalCsvTask().execute();
                        }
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
     * Holds the unit labels latched from the first reading of a recording. The averaged results
     * need at least four entries to be labelled.
     */
    private ArrayList<String> avgUnitValues = new ArrayList<>();
    /**
     * Holds the device titles, latched the same way as the units.
     */
    private ArrayList<String> avgDeviceNames = new ArrayList<>();
    /**
     * list1 to list4 collect channels 0 to 3 of each reading taken while recording.
     */
    private ArrayList<Float> list1 = new ArrayList<>();
    private ArrayList<Float> list2 = new ArrayList<>();
    private ArrayList<Float> list3 = new ArrayList<>();
    private ArrayList<Float> list4 = new ArrayList<>();

    /**
     * Called once per incoming reading with parallel title, value, unit and meter lists. It
     * updates the view, stores or collects data according to the mode, and tracks whether the
     * device set changed.
     */
    public void addValue(ArrayList<BleDevice> bleDevices, ArrayList<String> titleList, ArrayList<String> valueList, ArrayList<String> unitList, ArrayList<Float> meterList) {
        // The first reading ever received switches the edit and play buttons to their active
        // images.
        if (!editClickable) {
            editClickable = true;
            bottom_menu_edit_rl.setClickable(true);
            bottom_menu_third_imv.setClickable(true);
            bottom_menu_second_imv.setBackgroundResource(R.drawable.bottom_menu_edit_selector);
            bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play);
        }
        if (leftTwoContentView != null) {
            leftTwoContentView.addValue(bleDevices, titleList, valueList, unitList, meterList);
            // In mode 0 a pending capture takes this reading as one record and clears the request,
            // so later readings are shown but not stored.
            if (MeterBoxPorConfig.getInstance().getFlow_mode_one() == 0) {
                if (addData) {
                    addData = false;
                    if (currentValues == null) {
                        currentValues = new ArrayList<>();
                    }
                    // The copy keeps the stored record unchanged even if the caller later reuses
                    // or changes meterList.
                    meterValueList.add(new ArrayList<>(meterList));
                    meterTimeList.add(new Date());
                    currentValues.add(valueList.toString());
                    leftTwoContentView.addResult(titleList, valueList);
                }
            } else {
                if (addData) {
                    // A reading with fewer than four meter values adds nothing to the averages,
                    // but it can still latch the units and titles below.
                    if (meterList.size() >= 4) {
                        list1.add(meterList.get(0));
                        list2.add(meterList.get(1));
                        list3.add(meterList.get(2));
                        list4.add(meterList.get(3));
                    }
                    // Only the first reading fills these lists. Later readings cannot overwrite
                    // them until clearRecords empties the units.
                    if (avgUnitValues == null || avgUnitValues.isEmpty()) {
                        avgUnitValues.addAll(unitList);
                    }
                    if (avgDeviceNames == null || avgDeviceNames.isEmpty()) {
                        avgDeviceNames.addAll(titleList);
                    }
                }
            }
        }

        // Checking containsAll both ways compares the lists as sets. For example, [A,B] against
        // [B,A] leaves deviceArray as it is, while [A] against [A,B] replaces it and sets
        // deviceRefresh.
        if (!deviceArray.containsAll(bleDevices) || !bleDevices.containsAll(deviceArray)) {
            deviceRefresh = true;
            deviceArray.clear();
            deviceArray.addAll(bleDevices);
        } else {
            deviceRefresh = false;
        }
    }

    /**
     * Works like the five-argument overload, but also passes dataList on to the content view.
     */
    public void addValue(ArrayList<BleDevice> bleDevices, ArrayList<String> titleList, ArrayList<String> valueList, ArrayList<String> unitList, ArrayList<Float> meterList, ArrayList<Boolean> dataList) {
        if (!editClickable) {
            editClickable = true;
            bottom_menu_edit_rl.setClickable(true);
            bottom_menu_third_imv.setClickable(true);
            bottom_menu_second_imv.setBackgroundResource(R.drawable.bottom_menu_edit_selector);
            bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play);
        }
        if (leftTwoContentView != null) {
            leftTwoContentView.addValue(bleDevices, titleList, valueList, unitList, meterList, dataList);
            if (MeterBoxPorConfig.getInstance().getFlow_mode_one() == 0) {
                if (addData) {
                    addData = false;
                    if (currentValues == null) {
                        currentValues = new ArrayList<>();
                    }
                    meterValueList.add(new ArrayList<>(meterList));
                    meterTimeList.add(new Date());
                    currentValues.add(valueList.toString());
                    leftTwoContentView.addResult(titleList, valueList);
                }
            } else {
                if (addData) {
                    if (meterList.size() >= 4) {
                        list1.add(meterList.get(0));
                        list2.add(meterList.get(1));
                        list3.add(meterList.get(2));
                        list4.add(meterList.get(3));
                    }
                    if (avgUnitValues == null || avgUnitValues.isEmpty()) {
                        avgUnitValues.addAll(unitList);
                    }
                    if (avgDeviceNames == null || avgDeviceNames.isEmpty()) {
                        avgDeviceNames.addAll(titleList);
                    }
                }
            }
        }

        if (!deviceArray.containsAll(bleDevices) || !bleDevices.containsAll(deviceArray)) {
            deviceRefresh = true;
            deviceArray.clear();
            deviceArray.addAll(bleDevices);
        } else {
            deviceRefresh = false;
        }
    }

    /**
     * Runs on LocalCsvTask's background thread. It builds one content row per stored record, adds
     * two header rows, and returns the path that CSVutils creates, which may be null.
     */
    public String CSVinput() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        CSVutils csVutils = new CSVutils(getContext());
        List<LinkedHashMap<String, String>> data = new ArrayList<>();
        LinkedHashMap<String, String> contentMap;
        // Rows pair meterValueList and meterTimeList by index, so the two lists must always grow
        // and be cleared together.
        if (meterValueList != null && meterValueList.size() > 0) {
            for (int i = 0; i < meterValueList.size(); i++) {
                contentMap = getContentMap(meterTimeList.get(i), meterValueList.get(i));
                data.add(contentMap);
            }
        }
        // The file name is a 14-digit stamp of year, month, day, hour, minute and second. Header
        // row one holds the names from currentNames and header row two holds the units from
        // currentUnits.
        return csVutils.createCSVFile(data, getFirstTitle(currentNames), getSecondTitle(currentUnits), SAVE_EXCEL_PATH, "" + format.format(new Date()));
    }

    /**
     * Keys are column numbers as strings, and LinkedHashMap keeps them in insertion order. With
     * null names, only the "Device Name" column is produced.
     */
    private LinkedHashMap<String, String> getFirstTitle(ArrayList<String> device_names) {
        LinkedHashMap<String, String> headMap = new LinkedHashMap<>();
        // 创建文件的第一行标题栏
        headMap.put("1", "Device Name");
        if (device_names != null) {
            for (int i = 0; i < device_names.size(); i++) {
                headMap.put("" + (i + 2), device_names.get(i));
            }
        }
        return headMap;
    }

    /**
     * Uses the same column keys as the first title row, so each unit sits under its device name.
     * Column 1 labels the time column.
     */
    private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> unitNames) {
        LinkedHashMap<String, String> headMap_unit = new LinkedHashMap<>();
        headMap_unit.put("1", "DateTime");
        if (unitNames != null) {
            for (int i = 0; i < unitNames.size(); i++) {
                headMap_unit.put("" + (i + 2), unitNames.get(i));
            }
        }
        return headMap_unit;
    }

    /**
     * Column 1 holds the time of capture.
     */
    private LinkedHashMap<String, String> getContentMap(Date time, ArrayList<Float> values) {
        LinkedHashMap<String, String> contentMap = new LinkedHashMap<>();
        // This uses the fragment's format field, not the local formatter in CSVinput.
        contentMap.put("1", "" + format.format(time));
        if (values != null) {
            // Values fill the columns from 2 onward. For example, [1.5, 2.0] gives {"2":"1.5",
            // "3":"2.0"}, which lines up with the header keys.
            for (int i = 0; i < values.size(); i++) {
                contentMap.put("" + (i + 2), "" + (values.get(i)));
            }
        }
        return contentMap;
    }

    /**
     * Sends the file written by the last export, taken from excelPath, as a single attachment
     * through a chooser.
     */
    private void shareCsv() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        // The Uri list is reused across shares and cleared, so only the current file is attached.
        if (dataPathStrings == null || dataPathStrings.isEmpty()) {
            dataPathStrings = new ArrayList<>();
        } else {
            dataPathStrings.clear();
        }
        File file = new File(excelPath);
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(getActivity(), "cem.com.reedprobes.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        dataPathStrings.add(uri);
        // Asks the media scanner to index the new file so it shows up for other apps.
        MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null, null);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        // The later setType call replaces this one, so the intent is sent with type
        // message/rfc822.
        intent.setType("image/*");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "MeterboxProbe send email"));
    }

    /**
     * Clears the view, the units, the mode entries, the stored records and their count.
     */
    public void reset() {
        if (leftTwoContentView != null) {
            leftTwoContentView.reset();
            log.e(getTag() + "=====reset()====");
            clearRecords();
        }
        // Runs even when the view is absent, since resetRecordAnim checks its own views.
        resetRecordAnim();
    }

    /**
     * Clears the shown values, the units, the mode entries and the stored records, and zeroes the
     * counter.
     */
    public void resetRecordValue() {
        if (leftTwoContentView != null) {
            leftTwoContentView.resetValue();
            log.e(getTag() + "=====resetValue()====");
            clearRecords();
            resetRecordAnim();
        }
    }

    /**
     * Clears the units, the mode entries, the stored records with their times and shown values, and
     * their count, so that records and mode entries stay in line.
     */
    private void clearRecords() {
        avgUnitValues.clear();
        flow_mode_threes.clear();
        meterValueList.clear();
        meterTimeList.clear();
        if (currentValues != null) currentValues.clear();
        allModeDataSize = 0;
    }

    /**
     * Acts only while recording, stopping it without a result and hiding the badge. When idle it
     * does nothing.
     */
    private void resetRecordAnim() {
        // The null check allows this to run before onCreateView has assigned the views.
        if (bottom_menu_play_rl != null && bottom_menu_play_rl.isRippleAnimationRunning()) {
            bottom_menu_play_rl.stopRippleAnimation();
            bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play);
            start = false;
            // Clearing addData stops addValue from collecting further readings for the dropped
            // recording.
            addData = false;
            list1.clear();
            list2.clear();
            list3.clear();
            list4.clear();
            leftTwoContentView.setBadgeHide();
        }
    }

    /**
     * This is an inner class, so it holds the fragment and calls CSVinput and the handler
     * directly.
     */
    class LocalCsvTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that calls execute, so the progress dialog is shown
            // before the file write starts.
            handler.sendEmptyMessage(1);
        }

        @Override
        protected String doInBackground(Void... params) {
            // 在后台保存文件
            return CSVinput();
        }

        @Override
        protected void onPostExecute(String dataFileName) {
            super.onPostExecute(dataFileName);
            // Runs on the main thread after the write, storing the path that message 2 then checks
            // and shares.
            excelPath = dataFileName;
            if (dataFileName != null) {
                Toast.makeText(getContext(), getString(R.string.share_save_ok) +"\n"+ excelPath, Toast.LENGTH_LONG).show();
            }
            // Sent even when no path came back; the share step then reports the failure.
            handler.sendEmptyMessage(2);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(getContext(), R.string.share_save_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
