/*
 * Drives the live-reading screen. Sample batches arrive through addValue and are shown in a
 * LeftOneContentView. Each batch is also buffered with its arrival time for CSV export, and while
 * a recording is active it is saved as a DataBean tied to a HistoryBean created when recording
 * starts. The bottom bar has three buttons: play toggles recording through a naming dialog,
 * history opens the history screen (first asking to stop an active recording), and share offers
 * PDF, CSV or image export. Recording state lives in the start flag, and the content view and an
 * optional start listener are told of each change. CSV export runs on an AsyncTask and reports
 * back through a Handler that shows progress and then shares the written file.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.HistoryActivity;
import com.norribex.meterboxprobes.ImportBitmapActivity;
import com.norribex.meterboxprobes.ImportPdfActivity;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataBeanType;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.norribex.meterboxprobes.view.CustomAlertDialog;
import com.norribex.meterboxprobes.view.LeftOneContentView;
import com.norribex.meterboxprobes.view.RippleLayout;
import com.clj.fastble.data.BleDevice;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Implements the chart selection listener with empty bodies; chart-tab state comes instead from
 * the content view's select callback set in initView.
 */
public class LeftOneFragment extends BaseSupportFragment implements OnChartValueSelectedListener,View.OnClickListener {

    private ActionSheetDialog actionSheetDialog;

    /**
     * True while a recording session is active; the start dialog's positive button sets it, and
     * stopRecord, the cancel button and resetRecordAnim clear it.
     */
    private boolean start;


    /**
     * Whether the content view reports its chart as selected; the image export only proceeds when
     * this is true.
     */
    private boolean onChart;

    /**
     * Project name for the next recording, updated as the user types and then taken from the
     * dialog result when recording starts.
     */
    private String historyName;
    /**
     * History row for the current or last recording; addValue saves samples only when this is
     * non-null and start is true.
     */
    private HistoryBean historyBean;
    /**
     * Shared timestamp format for the history create time, the saved sample time and the CSV row
     * time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Id of historyBean, read after its save and stored as a string on every saved DataBean.
     */
    private long historyId;
    private ImageView bottom_menu_play_imv;



    /**
     * Mirrors whether the play button is enabled; addValue enables it on the first sample and
     * setDisconnectAll disables it.
     */
    private boolean playClickable;
    /**
     * Set by addValue to true when the incoming device list differs from the one stored in
     * deviceArray.
     */
    private boolean deviceRefresh;


    private RippleLayout bottom_menu_play_rl;
    private RelativeLayout bottom_menu_history_rl,bottom_menu_share_rl;
    /**
     * Last device list seen by addValue, compared as an unordered set.
     */
    private ArrayList<BleDevice> deviceArray;
    /**
     * Message 1 shows the progress dialog during a CSV export; message 2 hides it, then shares the
     * file and reports success, or reports the failure when no file was written.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    break;
                case 2:
                    if(myDialog.isShowing()){
                        myDialog.dismiss();
                    }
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

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static LeftOneFragment newInstance() {
        Bundle args = new Bundle();
        LeftOneFragment fragment = new LeftOneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired through initView before it is returned, so every view
        // field is set once the view exists.
        View view = inflater.inflate(R.layout.fragment_left_one, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Ignores the given animator and disables the fragment transition animation.
     */
    @Override
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        super.setFragmentAnimator(null);
    }

    /**
     * One entry per received sample, each a copy of that sample's values in column order; CSVinput
     * turns each into a row and then empties the list.
     */
    private ArrayList<ArrayList<Float>> meterValueList = new ArrayList<>();
    // The arrival time of each sample in meterValueList, at the same index.
    private ArrayList<Date> meterTimeList = new ArrayList<>();

    private void initView(View view) {
        // Relative export folder passed to CSVutils, built from the app name plus an importexcel
        // subfolder.
        SAVE_EXCEL_PATH = getResources().getString(R.string.app_name) + "/importexcel";
        deviceArray = new ArrayList<>();
        leftOneContentView= (LeftOneContentView) view.findViewById(R.id.leftone_contentview);
        leftOneContentView.setOnChartSelectListener(new LeftOneContentView.OnChartSelectListener() {
            @Override
            public void select(boolean select) {
                onChart = select;
            }
        });

        bottom_menu_history_rl =  view.findViewById(R.id.bottom_menu_history_rl);
        bottom_menu_share_rl =  view.findViewById(R.id.bottom_menu_share_rl);
        bottom_menu_play_rl =  view.findViewById(R.id.bottom_menu_play_rl);
        // The play button starts disabled and shows its cover image until addValue delivers the
        // first sample.
        bottom_menu_play_imv= (ImageView)view.findViewById(R.id.bottom_menu_second_imv);
        bottom_menu_play_imv.setBackgroundResource(R.mipmap.bottom_play_cover);
        bottom_menu_play_imv.setClickable(false);
        playClickable = false;
        bottom_menu_play_imv.setOnClickListener(this);
        bottom_menu_history_rl.setOnClickListener(this);
        bottom_menu_share_rl.setOnClickListener(this);
        initProgress();
    }

    /**
     * Disables the play button and restores its cover image when true; false does nothing.
     */
    public void setDisconnectAll(boolean disconnectAll) {
        if (disconnectAll) {

            // The button is null before initView has run, in which case the call has no effect.
            if (bottom_menu_play_imv != null) {
                bottom_menu_play_imv.setClickable(false);
                playClickable = false;
                bottom_menu_play_imv.setBackgroundResource(R.mipmap.bottom_play_cover);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Export needs a connected device and an active recording; each export option stops
            // the recording before it reads data.
            case R.id.bottom_menu_share_rl:
                if (isConnectState()) {
                    if (start){
                        showEditDialog();
                    }else{
                        Toast.makeText(_mActivity, R.string.no_start_till, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(_mActivity, R.string.connect_device_first, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.bottom_menu_history_rl:

                // During a recording, history first asks to stop it; otherwise it opens the
                // history screen directly.
                if (start){
                    alertSaveRecord();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HistoryActivity.class);
                    startActivity(intent);
                }

                break;
            // Play opens the start sheet when idle and stops the recording when active, but only
            // with a device connected.
            case R.id.bottom_menu_second_imv:
                if (isConnectState()) {
                    if (!start){
                        showStartDialog();
                    }else{
                        stopRecord();
                    }
                } else {
                    Toast.makeText(_mActivity, R.string.connect_device_first, Toast.LENGTH_LONG).show();
                }

                break;

        }
    }

    private LeftOneContentView leftOneContentView;


    /**
     * Stops the ripple if it is running and leaves start untouched, unlike resetRecordAnim.
     */
    private void stopRecordAnim() {
        if (bottom_menu_play_rl != null) {
            if (bottom_menu_play_rl.isRippleAnimationRunning()) {
                bottom_menu_play_rl.stopRippleAnimation();
            }
        }
    }

    /**
     * Asks to stop the active recording; confirming stops it and then opens the history screen,
     * while cancelling leaves the recording running.
     */
    private void alertSaveRecord(){

        new CustomAlertDialog(getContext())
                .builder()
                .setMsg(R.string.stop_record_title)
                .setBackground(getResources().getDrawable(R.mipmap.toast_actionsheet_single_normal))
                .setButtonColor(getResources().getColor(R.color.blue_ziti))
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                }).setPositiveButton(R.string.sheet_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stopRecord();

                Intent intent = new Intent();
                intent.setClass(getActivity(), HistoryActivity.class);
                startActivity(intent);

            }
        }).show();
    }

    /**
     * Shows an action sheet whose first item does nothing when tapped and whose second starts a
     * recording, or stops one if start is already true.
     */
    private void showStartDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.record_option), R.color.black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {


                            }
                        })
                .addSheetItem(getString(R.string.sheet_dialog_start2), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                if (!start){
                                    startRecord();
                                }else{
                                    stopRecord();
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
     * Asks for a project name, prefilled with TestProject. Only the positive button begins a
     * session; cancel just reports start as false to the listener.
     */
    private void startRecord(){
        final CustomAlertDialog dialog = new CustomAlertDialog(getContext()).builder();
        dialog.setMsg(R.string.sheet_dialog_recordname)
                .setEditText("TestProject")
                .setBackground(getResources().getDrawable(R.mipmap.toast_actionsheet_single_normal))
                .setButtonColor(getResources().getColor(R.color.blue_ziti))
                .getEditResult(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Keeps historyName in step with the text box; the positive button reads
                        // the final text again through getResult.
                        historyName = editable.toString();
                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start = false;
                        if (onStartListener!=null){
                            onStartListener.onStart(start);
                        }
                    }
                }).setPositiveButton(R.string.sheet_dialog_start2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the ripple on the play layout, so from an idle state it begins running
                // as the recording marker.
                if (bottom_menu_play_rl.isRippleAnimationRunning()) {
                    bottom_menu_play_rl.stopRippleAnimation();
                } else {
                    bottom_menu_play_rl.startRippleAnimation();
                }

                start = true;
                leftOneContentView.setStart(start);
                // Clears the export buffers so a CSV from this session holds only samples that
                // arrive after start.
                meterValueList.clear();
                meterTimeList.clear();
                resetValue();
                if (onStartListener!=null){
                    onStartListener.onStart(start);
                }

                // The button now shows the stop image; stopRecord swaps it back to the play
                // selector.
                bottom_menu_play_imv.setBackgroundResource(R.drawable.bottom_menu_stop_selector);

                historyName = dialog.getResult();
                // The history row is created and saved now, so samples passed to addValue from
                // here on are tagged with its id.
                getHistroyId(historyName);
            }
        });
        dialog.show();

    }
    public boolean isStart(){
        return start;
    }
    /**
     * Saves a new Standard-type history row named after the project, with the current time as
     * create time. The id is read after save, so it is the one the save assigned, and it is kept
     * in historyId for addValue.
     */
    private long getHistroyId(String project){

        historyBean = new HistoryBean();
        historyBean.setProjectName(project);
        historyBean.setCreateTime(format.format(new Date()));
        historyBean.setHistoryType(DataBeanType.Standard);
        historyBean.save();
        historyId = historyBean.getId();
        return historyId;
    }
    /**
     * Ends a session: resets the content view's tab, clears start and tells the view and listener,
     * stops the ripple, restores the play icon and clears the view's values. The export buffers
     * and historyBean are kept, so an export right after stopping still has the session's samples.
     */
    public void stopRecord(){
        leftOneContentView.resetCurrentTab();
        start = false;
        leftOneContentView.setStart(start);
        if (onStartListener!=null){
            onStartListener.onStart(start);
        }
        stopRecordAnim();
        bottom_menu_play_imv.setBackgroundResource(R.drawable.bottom_menu_play_selector);
        resetValue();
    }
    private void showEditDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.sheet_edit_option), R.color.black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {


                            }
                        })
                .addSheetItem(getString(R.string.sheet_edit_pdf), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (start){
                                    stopRecord();
                                }
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ImportPdfActivity.class);
                                ArrayList<String> deviceNames = new ArrayList<>();
                                ArrayList<String> serialNames = new ArrayList<>();
                                ArrayList<String> firmwares = new ArrayList<>();
                                // Builds three parallel lists with one entry per device in the
                                // same order, so index i in each belongs to the same device; with
                                // no devices they are passed empty.
                                if (devices != null && devices.size() > 0) {
                                    for (Class_DT72Device device : devices) {
                                        deviceNames.add(device.getDeviceName());
                                        serialNames.add(device.getSerialName());
                                        firmwares.add(device.getFirmware());
                                    }
                                }

                                intent.putStringArrayListExtra("pdfDeviceNameKey", deviceNames);
                                intent.putStringArrayListExtra("pdfSerialNameKey", serialNames);
                                intent.putStringArrayListExtra("pdfFirmwareKey", firmwares);
                                intent.putStringArrayListExtra("pdfValueKey", currentValues);
                                intent.putStringArrayListExtra("pdfNameKey", currentNames);
                                startActivity(intent);

                            }
                        })
                .addSheetItem(getString(R.string.sheet_edit_excel), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {


                                if (start){
                                  stopRecord();
                                }
                                // The CSV is built off the main thread; LocalCsvTask drives the
                                // progress dialog and the sharing that follow.
                                new LocalCsvTask().execute();

                            }
                        })
                .addSheetItem(getString(R.string.sheet_edit_jpg), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (onChart) {
                                    // The bitmap is captured before stopRecord resets the view's
                                    // tab and values, so the image shows the chart as it was when
                                    // the option was chosen.
                                    Bitmap bitmap = leftOneContentView.getViewBitmap();
                                    if (start){
                                        stopRecord();
                                    }
                                    if(bitmap != null) {
                                        Intent importBitmap = new Intent();
                                        importBitmap.setClass(getActivity(), ImportBitmapActivity.class);
                                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality argument has no effect;
                                        // the encoded bytes travel to the next screen as an intent
                                        // extra.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                                        byte[] bitmapData = output.toByteArray();
                                        importBitmap.putExtra("pdfBitmapKey", bitmapData);
                                        startActivity(importBitmap);
                                        // The bitmap is recycled only after its bytes have been
                                        // copied into the intent, so the passed PNG data is
                                        // unaffected.
                                        bitmap.recycle();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), R.string.share_bitmap_info, Toast.LENGTH_SHORT).show();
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
     * Runs CSVinput on a background thread. onPreExecute and onPostExecute run on the main thread
     * and post messages 1 and 2, so the handler shows and later hides the progress dialog.
     */
    class LocalCsvTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.sendEmptyMessage(1);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return CSVinput();
        }

        @Override
        protected void onPostExecute(String csvPath) {
            super.onPostExecute(csvPath);
            // A null path clears excelPath, so message 2 reports the failure instead of sharing an
            // earlier file.
            excelPath = csvPath;
            if(csvPath != null) {
                Toast.makeText(getContext(), getString(R.string.share_save_ok) + "\n" + excelPath, Toast.LENGTH_LONG).show();
            }
            // Message 2 is sent for both success and failure, so the progress dialog is dismissed
            // either way.
            handler.sendEmptyMessage(2);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(getContext(), R.string.share_save_fail, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shares the file at excelPath through a chooser as a single attachment; the handler calls
     * this only when excelPath is non-null.
     */
    private void shareCsv() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        Uri dataPath = null;
        // dataPathStrings is emptied when it has entries and created otherwise, so it ends up
        // holding only this file's URI.
        if (dataPathStrings != null && !dataPathStrings.isEmpty()) {
            dataPathStrings.clear();
        } else {
            dataPathStrings = new ArrayList<>();
        }

        File excelSharePath = new File(excelPath);

        // On API 24 and up, handing a file URI to another app can throw, so a content URI from the
        // FileProvider registered under this authority is used; older versions use a plain file
        // URI.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            dataPath = FileProvider.getUriForFile(getActivity(), "cem.com.reedprobes.provider", excelSharePath);
        } else {
            dataPath = Uri.fromFile(excelSharePath);
        }
        dataPathStrings.add(dataPath);

        // Asks the media scanner to index the new file so that other apps can find it.
        MediaScannerConnection.scanFile(getActivity(), new String[]{excelSharePath.toString()}, null, null);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        intent.setType("image/*");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Acme Smart Series send email"));
    }

    /**
     * Builds the CSV from the buffered samples: a name header, a unit header and one row per
     * sample, written under SAVE_EXCEL_PATH with a file name from the current time as
     * yyyyMMddHHmmss. It returns what createCSVFile returns, which onPostExecute treats as the
     * file path, or null on failure.
     */
    public String CSVinput() {
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        CSVutils CSVUtils = new CSVutils(getContext());
        List<LinkedHashMap<String, String>> contentList = new ArrayList<>();
        if (meterValueList != null && meterValueList.size() > 0) {
            for (int i = 0; i < meterValueList.size(); i++) {
                ArrayList<Float> data = meterValueList.get(i);
                // Each value list is paired with meterTimeList at the same index; addValue appends
                // to both lists together and they are cleared together, so their sizes match.
                LinkedHashMap<String, String> map = getContentMap(meterTimeList.get(i), data);
                contentList.add(map);
            }
        }
        // Buffers are emptied after the rows are built, so a second export holds only samples
        // received since the first.
        meterValueList.clear();
        meterTimeList.clear();
        return CSVUtils.createCSVFile(contentList, getFirstTitle(currentNames), getSecondTitle(currentUnits), SAVE_EXCEL_PATH, "" + sFormat.format(new Date()));
    }

    /**
     * Builds the first header row keyed by column number as a string: column 1 holds the label
     * Device Name and column i+2 the i-th name. For names [A, B] it gives 1=Device Name, 2=A, 3=B,
     * lining up with the value columns from getContentMap.
     */
    private LinkedHashMap<String, String> getFirstTitle(ArrayList<String> currentNames) {
        LinkedHashMap<String, String> headerMap = new LinkedHashMap<String, String>();
        headerMap.put("1", "Device Name");
        if (currentNames != null) {
            for (int i = 0; i < currentNames.size(); i++) {
                headerMap.put("" + (i + 2), currentNames.get(i));
            }
        }
        return headerMap;
    }

    /**
     * Builds the second header row the same way, with DateTime in column 1 and the i-th unit in
     * column i+2. With units [V, A] each unit sits above its value's column; a null list gives
     * just the DateTime cell.
     */
    private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> currentUnits) {
        LinkedHashMap<String, String> headerMap = new LinkedHashMap<String, String>();
        headerMap.put("1", "DateTime");
        if (currentUnits != null) {
            for (int i = 0; i < currentUnits.size(); i++) {
                headerMap.put("" + (i + 2), currentUnits.get(i));
            }
        }
        return headerMap;
    }

    /**
     * Builds one data row: the sample's time in column 1, then the values in order; a null list
     * gives a row with only the time.
     */
    private LinkedHashMap<String, String> getContentMap(Date sDate, ArrayList<Float> data) {
        LinkedHashMap<String, String> contentMap = new LinkedHashMap<String, String>();
        contentMap.put("1", format.format(sDate));
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                contentMap.put("" + (i + 2), data.get(i) + "");
            }
        }
        return contentMap;
    }

    /**
     * Chart selection callbacks are left empty; selection state arrives through the content view's
     * listener instead.
     */
    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    /**
     * Takes one sample in which the i-th name, unit and value describe the same channel. It
     * enables the play button on the first call and buffers a copy of the values with their
     * arrival time for CSV export. It also hands everything to the content view, records whether
     * the device list changed, and during a recording saves the sample as a DataBean linked to the
     * current history row.
     */
    public void addValue(ArrayList<BleDevice> deviceArray, ArrayList<String> names, ArrayList<String> currentValues, ArrayList<String> currentUnits, ArrayList<Float> values, ArrayList<Boolean> isOvers) {


        if (!playClickable) {
            playClickable = true;
            bottom_menu_play_imv.setClickable(true);
            bottom_menu_play_imv.setBackgroundResource(R.mipmap.bottom_play);
        }
        if (leftOneContentView != null) {
            // The values are copied so later changes to the caller's list do not alter the
            // buffered sample; buffering happens only once the content view exists.
            meterValueList.add(new ArrayList<>(values));
            meterTimeList.add(new Date());
            leftOneContentView.addValue(deviceArray,names, currentValues, currentUnits, values, isOvers);
        }
        if (this.deviceArray != null && deviceArray != null) {
            // Two-way containsAll compares the lists as sets: [a, b] against [b, a] counts as
            // unchanged and leaves deviceArray alone, while [a, c] marks a refresh and replaces
            // its contents.
            if (this.deviceArray.containsAll(deviceArray) && deviceArray.containsAll(this.deviceArray)) {
                deviceRefresh = false;
            } else {
                deviceRefresh = true;
                this.deviceArray.clear();
                this.deviceArray.addAll(deviceArray);
            }
        }
        // Saving needs both an active recording and a history row created by getHistroyId.
        if (start && historyBean!= null){
            try {
                Gson gson = new Gson();
                Date now = new Date();
                DataBean dataBean = new DataBean();
                dataBean.setDatatype(DataBeanType.Standard);
                dataBean.setTime(format.format(now));
                // Device and unit counts are stored next to JSON arrays of the names, of the
                // units, and of per-channel name, unit and value entries.
                dataBean.setDeviceSize(names.size());
                dataBean.setUnitSize(currentUnits.size());
                dataBean.setHistoryId(historyId + "");
                List<DeviceInfo> deviceInfoList = new ArrayList<>();
                for (String name:names) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDevice_name(name);
                    deviceInfoList.add(deviceInfo);
                }
                dataBean.setDeviceContent(gson.toJson(deviceInfoList));
                List<UnitInfo> unitInfoList = new ArrayList<>();
                for (String unit:currentUnits
                ) {
                    UnitInfo unitInfo = new UnitInfo();
                    unitInfo.setUnit(unit);
                    unitInfoList.add(unitInfo);
                }
                dataBean.setUnitContent(gson.toJson(unitInfoList));
                List<DataInfo> dataInfoList = new ArrayList<>();
                // The loop indexes names and currentUnits by the value index, so both need at
                // least values.size() entries. A shorter list throws, the catch discards the
                // exception, and this sample is not saved.
                for (int i = 0;i < values.size();i++){
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.setDevice_name(names.get(i));
                    dataInfo.setUnit(currentUnits.get(i));
                    dataInfo.setValue(values.get(i)+"");
                    dataInfoList.add(dataInfo);
                }
                dataBean.setJsonContent(gson.toJson(dataInfoList));
                dataBean.save();
            }catch (Exception e){

            }
        }
    }
    /**
     * Same steps as the overload above, except that no over-range flags are passed to the content
     * view.
     */
    public void addValue(ArrayList<BleDevice> deviceArray, ArrayList<String>names, ArrayList<String> currentValues, ArrayList<String> currentUnits, ArrayList<Float> values) {


        if (!playClickable) {
            playClickable = true;
            bottom_menu_play_imv.setClickable(true);
            bottom_menu_play_imv.setBackgroundResource(R.mipmap.bottom_play);
        }
        if (leftOneContentView != null) {
            meterValueList.add(new ArrayList<>(values));
            meterTimeList.add(new Date());
            leftOneContentView.addValue(deviceArray,names, currentValues, currentUnits, values);
        }
        if (this.deviceArray != null && deviceArray != null) {
            if (this.deviceArray.containsAll(deviceArray) && deviceArray.containsAll(this.deviceArray)) {
                deviceRefresh = false;
            } else {
                deviceRefresh = true;
                this.deviceArray.clear();
                this.deviceArray.addAll(deviceArray);
            }
        }
        // As above, the sample is saved only during a recording with a history row, and any
        // exception while building it leaves it unsaved.
        if (start && historyBean!= null){
            try {
                Gson gson = new Gson();
                Date now = new Date();
                DataBean dataBean = new DataBean();
                dataBean.setDatatype(DataBeanType.Standard);
                dataBean.setTime(format.format(now));
                dataBean.setDeviceSize(names.size());
                dataBean.setUnitSize(currentUnits.size());
                dataBean.setHistoryId(historyId + "");
                List<DeviceInfo> deviceInfoList = new ArrayList<>();
                for (String name:names) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDevice_name(name);
                    deviceInfoList.add(deviceInfo);
                }
                dataBean.setDeviceContent(gson.toJson(deviceInfoList));
                List<UnitInfo> unitInfoList = new ArrayList<>();
                for (String unit:currentUnits
                ) {
                    UnitInfo unitInfo = new UnitInfo();
                    unitInfo.setUnit(unit);
                    unitInfoList.add(unitInfo);
                }
                dataBean.setUnitContent(gson.toJson(unitInfoList));
                List<DataInfo> dataInfoList = new ArrayList<>();
                for (int i = 0;i < values.size();i++){
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.setDevice_name(names.get(i));
                    dataInfo.setUnit(currentUnits.get(i));
                    dataInfo.setValue(values.get(i)+"");
                    dataInfoList.add(dataInfo);
                }
                dataBean.setJsonContent(gson.toJson(dataInfoList));
                dataBean.save();
            }catch (Exception e){

            }
        }
    }

    /**
     * Resets the content view and then stops the ripple through resetRecordAnim; the start
     * listener is not notified.
     */
    public void reset(){
        if (leftOneContentView!=null){
            leftOneContentView.reset();
        }
        resetRecordAnim();

    }
    /**
     * Clears only the content view's displayed values; the export buffers and the recording state
     * are left as they are.
     */
    public void resetValue(){
        if (leftOneContentView!=null){
            leftOneContentView.resetValue();
        }
    }
    /**
     * Unlike stopRecordAnim, this also clears start, but only when the ripple was running, so an
     * already stopped ripple leaves start unchanged.
     */
    private void resetRecordAnim(){
        if (bottom_menu_play_rl != null) {
            if (bottom_menu_play_rl.isRippleAnimationRunning()) {
                bottom_menu_play_rl.stopRippleAnimation();
                start = false;
            }
        }
    }


}
