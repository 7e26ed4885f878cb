/*
 * Shows saved measurement history records in a swipeable list, newest first, and lets the user
 * open a record, delete it, or export it as a CSV file that is then offered for sharing.
 * ReadDBAsync loads the records from DataBaseManger off the main thread when the screen is
 * created, and again whenever an AddHistoryEvent of type "updateHistory" arrives over EventBus.
 * Item clicks and swipe-menu clicks store the chosen record in the bean field, and the
 * storage-permission callback later exports that same record. An export runs as LocalCsvTask: it
 * posts EXCEL_SAVE_START to show the progress dialog, builds the file in CSVinput on a worker
 * thread, stores the returned path in excelPath and posts EXCEL_SAVE_RESULT, whose handler
 * dismisses the dialog and calls shareCsv.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.HistoryApater;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.bean.AddHistoryEvent;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;
import com.norribex.meterboxprobes.menulistview.SwipeMenu;
import com.norribex.meterboxprobes.menulistview.SwipeMenuCreator;
import com.norribex.meterboxprobes.menulistview.SwipeMenuItem;
import com.norribex.meterboxprobes.menulistview.SwipeMenuListView;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.util.SortListUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbartitle;
    private ImageView toolbarLeftView;
    /**
     * Backing list for the adapter, and the list that click handlers index by position.
     * ReadDBAsync replaces this reference with the sorted database result and hands the same list
     * to the adapter, so positions and entries stay aligned.
     */
    private ArrayList<HistoryBean> historyBeens=new ArrayList<HistoryBean>();
    private HistoryApater adapter;
    private SwipeMenuListView listView;
    private DataBaseManger dataBaseManger;
    /**
     * Reused between shares: shareCsv clears it when it already holds entries and creates it
     * otherwise, then adds the single Uri of the current export.
     */
    protected ArrayList<Uri> dataPathStrings;
    /**
     * What codes for the handler: START shows the progress dialog and RESULT dismisses it and may
     * start sharing.
     */
    protected static final int EXCEL_SAVE_START = 1;
    protected static final int EXCEL_SAVE_RESULT = 2;
    /**
     * Record most recently picked by a row tap or a swipe-menu action; onRequestPermissionsResult
     * exports this record once the permission is granted, so it must still be set when that
     * callback arrives.
     */
    protected HistoryBean bean;
    /**
     * These four lists are rebuilt by CSVinput on the worker thread for each export. Names and
     * units define the columns, and meterValueList and timeList get one entry per data record, so
     * index i in one matches index i in the other.
     */
    protected ArrayList<String> currentNames;
    protected ArrayList<String> currentUnits;
    private ArrayList<ArrayList<String>> meterValueList;
    private ArrayList<String> timeList;
    protected ProgressDialog myDialog;
    /**
     * Path returned by the last export, or null when it failed; the RESULT handler shares only a
     * non-null path.
     */
    protected String excelPath;
    /**
     * Folder passed to CSVutils.createCSVFile, built in initView as the app name followed by
     * "/historyexcel".
     */
    protected String SAVE_EXCEL_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initBarAndDrawer and initView look up their views. The
        // dialog is built before any export can start. Registration with EventBus lets update
        // events reload the list, and onDestroy undoes it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        initBarAndDrawer();
        initView();
        initProgress();
        EventBus.getDefault().register(this);
    }

    protected void initProgress() {
        // The dialog cannot be cancelled by touch or back, so it stays up until the
        // EXCEL_SAVE_RESULT message dismisses it.
        myDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        Drawable draw = getResources().getDrawable(R.drawable.progress_ocr);
        myDialog.setIndeterminateDrawable(draw);
        myDialog.setMessage(getString(R.string.share_excel_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }


    private void initView() {
        SAVE_EXCEL_PATH =getResources().getString(R.string.app_name)+"/historyexcel";
        // The manager comes from a shared instance; ReadDBAsync fetches it again if this field is
        // still null when it runs.
        dataBaseManger = DataBaseManger.getInstance();
        listView = (SwipeMenuListView) findViewById(R.id.historyListView);
        adapter = new HistoryApater(HistoryActivity.this, historyBeens);
        listView.setAdapter(adapter);
        listView.setDivider(getDrawable(R.color.black));
        listView.setDividerHeight(1);
        // Each swipe item uses a 60 dp width converted by dp2px, 12-point black text and a light
        // grey background.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem editItem = new SwipeMenuItem(
                        HistoryActivity.this);
                // set item background
                editItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                // set item width
                editItem.setWidth(dp2px(60));
                // set item title fontsize
                editItem.setTitleSize(12);
                // set item title font color
                editItem.setTitleColor(Color.BLACK);
                editItem.setTitle(R.string.swipe_edit);
                SwipeMenuItem deleteItem = new SwipeMenuItem(HistoryActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                // set item width
                deleteItem.setWidth(dp2px(60));
                // set item title fontsize
                deleteItem.setTitleSize(12);
                // set item title font color
                deleteItem.setTitleColor(Color.BLACK);
                deleteItem.setTitle(R.string.swipe_delete);
                menu.addMenuItem(deleteItem);
                SwipeMenuItem shareItem = new SwipeMenuItem(HistoryActivity.this);
                shareItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                // set item width
                shareItem.setWidth(dp2px(60));
                // set item title fontsize
                shareItem.setTitleSize(12);
                // set item title font color
                shareItem.setTitleColor(Color.BLACK);
                shareItem.setTitle(R.string.swipe_import);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // The tapped row's record is stored in bean before the switch, so every branch and
                // the later permission callback work on the same record.
                bean = historyBeens.get(position);
                switch (index) {
                    case 0:
                        // The row is removed from the in-memory list and the adapter refreshed
                        // before the database delete, so the list updates at once; the delete
                        // itself runs on the main thread.
                        historyBeens.remove(bean);
                        adapter.notifyDataSetChanged();
                        dataBaseManger.deleteProject(bean);
                        listView.closeMenu();
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(HistoryActivity.this, HistoryEditActivity.class);
                        intent.putExtra("historyId", bean.getId());
                        startActivity(intent);
                        break;
                    case 2:
                        // From Android 13 (TIRAMISU) onward the export starts directly, without
                        // asking for WRITE_EXTERNAL_STORAGE. On older versions the permission is
                        // requested with code 5 when missing, and the export then resumes in
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                            new LocalCsvTask().execute(bean);
                        }else {
                            if (!PermissionUtil.selfPermissionGranted(HistoryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // requests permissions
                                PermissionUtil.requestActivityPermission(HistoryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                            } else {
                                new LocalCsvTask().execute(bean);
                            }
                        }

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A position of -1 is skipped; any other position indexes historyBeens, and only
                // the record id is passed on to HistoryInfoActivity.
                if (position != -1) {
                    bean = historyBeens.get(position);
                    Intent intent = new Intent();
                    intent.setClass(HistoryActivity.this,HistoryInfoActivity.class);
                    intent.putExtra("historyId",bean.getId());
                    startActivity(intent);
                }
            }
        });
        // First load of the list; until it finishes the adapter shows the empty initial list.
        ReadDBAsync async = new ReadDBAsync();
        async.execute();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Code 5 matches the storage request made from the swipe menu. If the permission is
        // granted, the stored bean is exported. If it is denied and PermissionUtil says a
        // rationale applies, the request is repeated; otherwise an alert built from the permission
        // strings is shown.
        switch (requestCode) {
            // write external storage request
            case 5:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LocalCsvTask().execute(bean);
                } else {
                    if (PermissionUtil.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        PermissionUtil.requestActivityPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    } else {
                        PermissionUtil.shouldShowRequestAlert(this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    }
                }
                break;
            default:
                // Request codes other than 5 go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Shares the file at excelPath, so it must run after LocalCsvTask has set a non-null path.
     * Above Android 6 (M) the Uri comes from the FileProvider authority so the receiving app can
     * open the file; older versions use a plain file Uri.
     */
    private void shareCsv() {
        Intent shareintent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        if (dataPathStrings != null && !dataPathStrings.isEmpty()) {
            dataPathStrings.clear();
        } else {
            dataPathStrings = new ArrayList<Uri>();
        }
        File file = new File(excelPath);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(this, "cem.com.reedprobes.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        dataPathStrings.add(uri);
        // The media scan makes the new file visible to other apps; no callback is supplied, and
        // the chooser opens without waiting for the scan.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
        shareintent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        shareintent.setType("image/*");
        shareintent.setType("message/rfc822");
        startActivity(Intent.createChooser(shareintent, "MeterboxProbe send email"));
    }
    /**
     * Runs on LocalCsvTask's worker thread and returns whatever createCSVFile returns, which
     * onPostExecute treats as the file path, or null on failure. The columns come from the device
     * and unit JSON of the record returned by findMaxDataBean. Each stored DataBean then becomes
     * one row whose first cell is its time.
     */
    public String CSVinput(long historyId) {

        // The file name is the current time as a 14-digit timestamp, so two exports in the same
        // second get the same name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        List<DataBean> dataBeanList = dataBaseManger.findDataBeansByHistoryId(historyId + "");
        DataBean maxDataBean = dataBaseManger.findMaxDataBean(historyId + "");
        currentNames = parseDeviceJArray(maxDataBean.getDeviceContent());
        currentUnits = parseUnitJArray(maxDataBean.getUnitContent());
        meterValueList = new ArrayList<ArrayList<String>>();
        timeList = new ArrayList<String>();
        for (DataBean dataBean : dataBeanList) {
            ArrayList<DataInfo> contentList = parseContentBeanJArray(dataBean.getJsonContent());
            // When a record has fewer entries than there are columns, each entry is placed in the
            // first blank column matching both device name and unit, with blanks in the other
            // columns, one row per record. For example, columns A/V and B/mA with a single entry
            // B/mA=3 give the row "", "3".
            if (contentList.size()<currentUnits.size()){
                ArrayList<String> contents = new ArrayList<>();
                for(int i=0;i<currentNames.size();i++){
                    contents.add("");
                }
                for( DataInfo dataInfo :contentList){
                    for(int i=0;i<currentNames.size();i++){
                        if (dataInfo.getDevice_name().equals(currentNames.get(i)) && dataInfo.getUnit().equals(currentUnits.get(i)) && contents.get(i).equals("")){
                            contents.set(i, dataInfo.getValue());
                            break;
                        }
                    }
                }
                meterValueList.add(contents);
            }else {
                // A record with at least as many entries as there are units keeps its values in
                // stored order, with no matching by name; the values must already be in column
                // order.
                ArrayList<String> contents = parseContentJArray(dataBean.getJsonContent());
                meterValueList.add(contents);
            }
            timeList.add(dataBean.getTime());
        }

        CSVutils csVutils = new CSVutils(this);
        List<LinkedHashMap<String, String>> dataMapList = new ArrayList<LinkedHashMap<String, String>>();
        // One map per row, built from meterValueList and timeList at the same index, since both
        // lists get exactly one entry per DataBean.
        if (meterValueList != null && meterValueList.size() > 0) {
            for (int i = 0; i < meterValueList.size(); i++) {
                LinkedHashMap<String, String> row = getContentMap(meterValueList.get(i), timeList.get(i));
                dataMapList.add(row);
            }
        }
        // The header maps and the row maps share the keys "1", "2", …, so the values under one key
        // line up in the same column: the time sits under "1" and the values under "2" onward.
        return csVutils.createCSVFile(dataMapList,
                getFirstTitle(currentNames), getSecondTitle(currentUnits),
                SAVE_EXCEL_PATH, simpleDateFormat.format(new Date()) + "") ;
    }
    /**
     * Parses a JSON array into UnitInfo objects and keeps only each unit. The three helpers below
     * follow the same pattern for device names, values and whole DataInfo entries. A string that
     * is not a JSON array makes getAsJsonArray throw, and the exception propagates out of
     * CSVinput.
     */
    private ArrayList<String> parseUnitJArray(String unitContent) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(unitContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> units = new ArrayList<String>();
        for (JsonElement element : jsonArray) {
            UnitInfo info = gson.fromJson(element, UnitInfo.class);
            units.add(info.getUnit());
        }
        return units;
    }
    private ArrayList<String> parseDeviceJArray(String DeviceContent) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(DeviceContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> deviceNames = new ArrayList<String>();
        for (JsonElement element : jsonArray) {
            DeviceInfo info = gson.fromJson(element, DeviceInfo.class);
            deviceNames.add(info.getDevice_name());
        }
        return deviceNames;
    }
    private ArrayList<String> parseContentJArray(String dataContent) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(dataContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> values = new ArrayList<String>();
        for (JsonElement element : jsonArray) {
            DataInfo value = gson.fromJson(element, DataInfo.class);
            values.add(value.getValue());
        }
        return values;
    }
    private ArrayList<DataInfo> parseContentBeanJArray(String dataContent) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(dataContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<DataInfo> values = new ArrayList<DataInfo>();
        for (JsonElement element : jsonArray) {
            DataInfo value = gson.fromJson(element, DataInfo.class);
            values.add(value);
        }
        return values;
    }

    /**
     * Builds the first header row, keyed by column number as a string. For example, names [A, B]
     * give {"1": "Device Name", "2": "A", "3": "B"}, and LinkedHashMap keeps that insertion order.
     * A null list gives just the label column.
     */
    private LinkedHashMap<String, String> getFirstTitle(ArrayList<String> infos) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("1", "Device Name");
        if (infos!=null){
            for (int i=0;i<infos.size();i++) {
                map.put(""+(i+2),infos.get(i));
            }
        }

        return map;
    }

    /**
     * Same scheme as getFirstTitle, for the second header row: "DateTime" under key "1", then the
     * units in column order.
     */
    private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> infos) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("1", "DateTime");
        if (infos!=null){
            for (int i=0;i<infos.size();i++) {
                map.put(""+(i+2),infos.get(i));
            }
        }

        return map;
    }
    /**
     * Builds one data row: the time goes under "1" and each value goes under its column key, with
     * null values written as empty strings. For example, values ["3", null] with time T give {"1":
     * T, "2": "3", "3": ""}.
     */
    private LinkedHashMap<String, String> getContentMap(ArrayList<String> values,String time) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("1", time);
        for (int i=0;i<values.size();i++){
            if (values.get(i)!=null){
                map.put(""+(i+2), values.get(i));
            }else {
                map.put(""+(i+2), "");
            }
        }

        return map;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Only an event whose type equals "updateHistory" starts a fresh ReadDBAsync; null events and
     * other types are ignored.
     */
    @Subscribe
    public void onEventMainThread(AddHistoryEvent event) {
        if (event != null) {
            if (event.getType().equals("updateHistory")) {
                ReadDBAsync async = new ReadDBAsync();
                async.execute();
            }
        }
    }
    /**
     * Converts density-independent pixels to pixels for the current display and truncates the
     * result. For example, 60 dp at density 2.0 gives 120 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    /**
     * The toolbar's own title is cleared so that only the custom toolbar_title text shows; the
     * left image closes the screen through onClick.
     */
    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);

        toolbarLeftView = (ImageView) findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);

        toolbartitle.setText(R.string.history_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_view:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so that no events are delivered to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads every history record off the main thread and publishes the result back on it.
     */
    class ReadDBAsync extends AsyncTask<Void, Void, List<HistoryBean>> {

        @Override
        protected List<HistoryBean> doInBackground(Void... voids) {
            if (dataBaseManger == null) {
                dataBaseManger = DataBaseManger.getInstance();
            }

            return dataBaseManger.getAllHistoryDataBeans();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<HistoryBean> dataBeans) {
            // A null or empty result leaves the current list and adapter unchanged. Otherwise the
            // list is replaced, sorted descending on createTime so the newest record is first, and
            // passed to the adapter.
            if (dataBeans != null && dataBeans.size() > 0) {
                historyBeens=(ArrayList<HistoryBean>) dataBeans;
                SortListUtil.sort(historyBeens, "createTime", "desc");
                adapter.updateData(historyBeens);
            }
            super.onPostExecute(dataBeans);
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so the callback runs there.
     * LocalCsvTask posts START from onPreExecute and RESULT from onPostExecute, which keeps the
     * dialog show and dismiss in that order.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EXCEL_SAVE_START:
                    // The isShowing check stops a second show when exports overlap.
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    break;
                // The dialog is dismissed before the chooser opens, and this happens even when no
                // path was returned; the chooser opens only with a path.
                case EXCEL_SAVE_RESULT:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    if (excelPath != null) {
                        shareCsv();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Exports one record: only beans[0] is used, so callers pass exactly the record to export. The
     * work runs between the START and RESULT messages.
     */
    class LocalCsvTask extends AsyncTask<HistoryBean, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.sendEmptyMessage(EXCEL_SAVE_START);
        }

        @Override
        protected String doInBackground(HistoryBean... beans) {
            return CSVinput(beans[0].getId());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed export leaves excelPath null, so no earlier file is shared again.
            excelPath=s;
            // The success toast shows only for a non-null path, and it includes that path; RESULT
            // is posted in both cases so the dialog is always dismissed.
            if (s != null) {
                Toast.makeText(HistoryActivity.this,
                        getString(R.string.share_save_ok) + "\n" + excelPath,
                        Toast.LENGTH_LONG).show();
            }
            handler.sendEmptyMessage(EXCEL_SAVE_RESULT);
        }

        @Override
        protected void onCancelled() {
            // On cancellation a failure toast is shown; onPostExecute does not run, so no RESULT
            // message is sent from this path.
            super.onCancelled();

            Toast.makeText(HistoryActivity.this,
                    getString(R.string.share_save_fail), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
