/*
 * Shows one stored measurement history as a scrollable table and exports it to a CSV file that can
 * be shared. onCreate reads the history id from the intent, and ReadDBAsync loads that history's
 * records off the main thread. addExcel then runs on the main thread, lines each record up with
 * the device and unit columns of the record returned by findMaxDataBean, and fills the panel
 * adapter with rows, headers and cells. Export runs showShareDialog, then LocalCsvTask, CSVinput,
 * the handler and shareCsv, in that order. excelPath carries the file path from the task to the
 * handler, and the table and the CSV fill gaps by the same rule.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;
import com.norribex.meterboxprobes.excelview2.DateInfo;
import com.norribex.meterboxprobes.excelview2.OrderInfo;
import com.norribex.meterboxprobes.excelview2.RoomInfo;
import com.norribex.meterboxprobes.excelview2.ScrollablePanelAdapter;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.tjy.Tools.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 开始保存excel
	 */
	protected static final int EXCEL_SAVE_START = 0x0001;
	/**
	 * excel保存结果
	 */
	protected static final int EXCEL_SAVE_RESULT = 0x0002;

	private DataBaseManger dataBaseManger;

	/**
	 * Id of the shown history, or -1 when the intent carries no "historyId" extra; every database
	 * query here is keyed by it as a string.
	 */
	private long historyId;
	private TextView edit_tv, import_tv;

	private ImageView toolbarLeftView;
	private TextView toolbartitle;
	private Toolbar toolbar;
	private ScrollablePanel scrollablePanel;

	private ScrollablePanelAdapter scrollablePanelAdapter;

	// 所有房间类型
	private List<RoomInfo> roomInfoList = new ArrayList<>();

	/**
	 * Running counter for row ids; it is a field, so ids keep rising across calls to
	 * generateRowData instead of restarting at 1.
	 */
	private int roomId = 0; // 房间id

	// 所有订单
	private List<List<OrderInfo>> ordersList = new ArrayList<>();


	protected ProgressDialog myDialog;
	/**
	 * Relative folder, the app name followed by "/historyexcel", set in initView and handed to
	 * CSVutils.createCSVFile.
	 */
	protected String SAVE_EXCEL_PATH;
	/**
	 * Reused between shares: shareCsv clears it or creates it, so it holds only the current file's
	 * Uri.
	 */
	protected ArrayList<Uri> dataPathStrings;
	/**
	 * Written by LocalCsvTask.onPostExecute and read by the handler and shareCsv; null means no
	 * file to share.
	 */
	protected String excelPath;

	/**
	 * Loaded in onCreate and passed to LocalCsvTask, whose doInBackground uses only its id.
	 */
	protected HistoryBean bean;
	/**
	 * Filled by CSVinput on the background thread: one value list per record, in record order,
	 * matched by index with timeList.
	 */
	protected ArrayList<ArrayList<String>> meterValueList;
	protected ArrayList<String> timeList;

	protected ArrayList<String> currentNames;
	protected ArrayList<String> currentUnits;

	protected ActionSheetDialog actionSheetDialog;

	// 时间格式
	public static final SimpleDateFormat DAY_UI_MONTH_DAY_FORMAT = new SimpleDateFormat("HH:mm:ss");
	// 星期格式
	public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_info_layout);
		dataBaseManger = DataBaseManger.getInstance();
		// The history id must be read before findProject and readHistoryData, which both depend on
		// it.
		historyId = getIntent().getLongExtra("historyId", -1);
		bean = dataBaseManger.findProject(historyId);
		log.e("========" + historyId);
		initBarAndDrawer();
		initView();
		initProgress();
		// Called last, so the panel adapter created in initView exists when ReadDBAsync's result
		// reaches addExcel.
		readHistoryData();
	}

	protected void initProgress() {
		// Built once and reused by every export; the handler only shows or dismisses it.
		myDialog = new ProgressDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
		myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr));
		myDialog.setMessage(getString(R.string.share_excel_save));
		myDialog.setCanceledOnTouchOutside(false);
		// Not cancelable, so the user cannot close it while the CSV is being written; only
		// EXCEL_SAVE_RESULT closes it.
		myDialog.setCancelable(false);
	}

	/**
	 * 读取历史数据
	 */
	private void readHistoryData() {
		ReadDBAsync readDB = new ReadDBAsync();
		readDB.execute();
	}

	private void initView() {
		SAVE_EXCEL_PATH = getResources().getString(R.string.app_name) + "/historyexcel";
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		import_tv = (TextView) findViewById(R.id.import_tv);
		edit_tv.setOnClickListener(this);
		import_tv.setOnClickListener(this);
		scrollablePanel = (ScrollablePanel) findViewById(R.id.scrollable_panel);
		scrollablePanelAdapter = new ScrollablePanelAdapter();
		scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
	}

	private void initBarAndDrawer() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 顶部title
		toolbartitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarLeftView = (ImageView) findViewById(R.id.toolbar_left_view);
		toolbarLeftView.setOnClickListener(this);
		toolbartitle.setText(R.string.history_info_title);
		setSupportActionBar(toolbar);
		// Clears the action bar's own title so only the toolbar_title TextView shows a heading.
		getSupportActionBar().setTitle(null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_view:
			finish();
			break;
		case R.id.import_tv:
			// On API 33 and above the dialog opens without a storage permission check. Below that,
			// if WRITE_EXTERNAL_STORAGE is missing, it is requested with request code 5 and the
			// dialog is not shown on this click.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				showShareDialog();
			} else if (!PermissionUtil.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionUtil.requestActivityPermission(this, permissions, 5);
			} else {
				showShareDialog();
			}

			break;
		case R.id.edit_tv:
			Intent intent = new Intent();
			intent.setClass(this, HistoryEditActivity.class);
			intent.putExtra("historyId", historyId);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private void showShareDialog() {
		// Two sheet items: the first opens HistoryPdfActivity for the same historyId, the second
		// starts the CSV export for bean.
		actionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.sheet_record_pdf), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
						intent.setClass(HistoryInfoActivity.this, HistoryPdfActivity.class);
						intent.putExtra("historyId", historyId);
						startActivity(intent);
					}
				}).addSheetItem(getString(R.string.sheet_edit_history_excel), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						LocalCsvTask csvTask = new LocalCsvTask();
						csvTask.execute(bean);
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
	 * Aligns each record with the column layout of the record from findMaxDataBean. If a record
	 * has fewer entries than there are units, it inserts an empty-valued entry at index i for each
	 * missing device name. Example: names [A, B, C] and a record with [A, C] gives [A, B, C] with
	 * values [a, "", c]. That keeps positions only when the stored entries follow the same order
	 * as names. Records with as many entries or more are used as stored. The three generate
	 * methods then fill the adapter.
	 */
	private void addExcel(List<DataBean> dataList) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		DataBean last = dataBaseManger.findMaxDataBean(historyId + "");
		ArrayList<String> timeList = new ArrayList<>();
		ArrayList<String> currentNames = parseDeviceJArray(last.getDeviceContent());
		ArrayList<String> currentUnits = parseUnitJArray(last.getUnitContent());

		ArrayList<ArrayList<String>> meterValueList = new ArrayList<>();
		for (DataBean data : dataList) {
			ArrayList<DataInfo> dataInfos = parseContentBeanJArray(data.getJsonContent());
			if (dataInfos.size() < currentUnits.size()) {
				ArrayList<String> contentList = new ArrayList<>();
				ArrayList<String> currentDatas = new ArrayList<>();
				for (DataInfo dataInfo : dataInfos) {
					currentDatas.add(dataInfo.getDevice_name());
				}
				for (int i = 0; i < currentNames.size(); i++) {
					if (!currentDatas.contains(currentNames.get(i))) {
						DataInfo info = new DataInfo();
						info.setUnit(currentUnits.get(i));
						info.setDevice_name(currentNames.get(i));
						info.setValue("");
						dataInfos.add(i, info);
					}
				}
				for (int j = 0; j < dataInfos.size(); j++) {
					contentList.add(dataInfos.get(j).getValue());
				}

				meterValueList.add(contentList);
			} else {
				meterValueList.add(parseContentJArray(data.getJsonContent()));
			}

			timeList.add(data.getTime());
		}

		// The row, column and content data must all be set before notifyDataSetChanged redraws the
		// panel.
		generateRowData(timeList);
		generateColumnData(currentNames);
		generateContentData(meterValueList, currentUnits);

		scrollablePanel.notifyDataSetChanged();

	}

	private void generateColumnData(ArrayList<String> currentNames) {
		List<DateInfo> dateInfoList = new ArrayList<>();
		// Each device name goes into both fields of the header cell, so the column header shows
		// the name twice.
		for (int i = 0; i < currentNames.size(); ++i) {
			DateInfo dateInfo = new DateInfo();
			dateInfo.setDate(currentNames.get(i));
			dateInfo.setWeek(currentNames.get(i));
			dateInfoList.add(dateInfo);
		}
		scrollablePanelAdapter.setDateInfoList(dateInfoList);
	}

	private void generateRowData(ArrayList<String> dataList) {
		// Inserting at index 0 reverses the order: times [t1, t2, t3] become rows [t3 id 3, t2 id
		// 2, t1 id 1]. roomInfoList is a field and is not cleared here, so a second call adds more
		// rows.
		for (int i = 0; i < dataList.size(); i++) {
			roomId++;
			RoomInfo roomInfo = new RoomInfo();
			roomInfo.setRoomType(dataList.get(i));
			roomInfo.setRoomId(roomId);
			roomInfoList.add(0, roomInfo);
		}
		scrollablePanelAdapter.setRoomInfoList(roomInfoList);
	}

	/**
	 * Also inserts at index 0, so content rows are reversed the same way as the time rows and stay
	 * matched with them. A non-empty value is shown as value plus unit in parentheses, for example
	 * "23.5" with unit "C" gives "23.5(C)". An empty gap value stays empty. Units are looked up by
	 * column index j.
	 */
	private void generateContentData(ArrayList<ArrayList<String>> list, ArrayList<String> currentUnits) {
		for (int i = 0; i < list.size(); i++) {
			List<OrderInfo> ordersListItems = new ArrayList<>();

			for (int j = 0; j < list.get(i).size(); j++) {
				String unit = currentUnits.get(j);
				OrderInfo orderInfo = new OrderInfo();
				if (list.get(i).get(j).equals("")) {
					orderInfo.setGuestName(list.get(i).get(j));
				} else {
					orderInfo.setGuestName(list.get(i).get(j) + "(" + unit + ")");
				}
				orderInfo.setBegin(true);
				// Each cell gets a status from OrderInfo.Status.randomStatus().
				orderInfo.setStatus(OrderInfo.Status.randomStatus());
				ordersListItems.add(orderInfo);
			}
			ordersList.add(0, ordersListItems);
			scrollablePanelAdapter.setOrdersList(ordersList);
		}
	}

	/**
	 * Returns the last three characters, or the whole string if it is shorter, or "" for null.
	 * Example: "abcdef" gives "def" and "ab" gives "ab".
	 */
	private String getLastStr(String para) {

		if (para != null) {
			if (para.length() >= 3) {
				return para.substring(para.length() - 3, para.length());

			} else {
				return para;
			}
		}

		return "";
	}


	/**
	 * Runs the database query off the main thread; onPostExecute runs on the main thread, so
	 * addExcel may touch the views.
	 */
	class ReadDBAsync extends AsyncTask<Void, Void, List<DataBean>> {

		@Override
		protected List<DataBean> doInBackground(Void... params) {
			if (dataBaseManger == null) {
				dataBaseManger = DataBaseManger.getInstance();
			}

			return dataBaseManger.findDataBeansByHistoryId(historyId + "");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(List<DataBean> result) {

			// With a null or empty result the panel keeps its empty adapter and addExcel is not
			// called.
			if (result != null && result.size() > 0) {

				addExcel(result);
			}
			super.onPostExecute(result);
		}
	}


	/**
	 * The database work and file writing run in doInBackground. The two handler messages come from
	 * onPreExecute and onPostExecute, so the dialog opens before the work and closes after it.
	 */
	class LocalCsvTask extends AsyncTask<HistoryBean, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(EXCEL_SAVE_START);
		}

		@Override
		protected String doInBackground(HistoryBean... params) {
			// Only the history's id is used; CSVinput queries the records again rather than
			// reusing the ones shown in the table.
			return CSVinput(params[0].getId());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On a null path no toast is shown, but EXCEL_SAVE_RESULT is still sent, so the dialog
			// always closes; the null path keeps an earlier file from being shared again.
			excelPath = result;
			if (result != null) {
				// 开始分享
				Toast.makeText(HistoryInfoActivity.this, getString(R.string.share_save_ok) + "\n" + excelPath, Toast.LENGTH_LONG).show();
			}

			handler.sendEmptyMessage(EXCEL_SAVE_RESULT);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(HistoryInfoActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Created with the thread that builds the activity, so its messages run on the main thread
	 * where the dialog and startActivity are used. Returning false leaves the message to Handler's
	 * own handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case EXCEL_SAVE_START:
				if (!myDialog.isShowing()) {
					myDialog.show();
				}
				break;
			case EXCEL_SAVE_RESULT:
				if (myDialog.isShowing()) {
					myDialog.dismiss();
				}
				// Sharing starts only after the dialog is dismissed, which follows the end of the
				// export, and only when the export gave a file.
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
	 * 分享文件
	 */
	private void shareCsv() {
		// Sends a single file through ACTION_SEND_MULTIPLE, as a one-item Uri list in
		// EXTRA_STREAM.
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		String[] filePaths = new String[1];
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
		if (dataPathStrings != null && !dataPathStrings.isEmpty()) {
			dataPathStrings.clear();
		} else {
			dataPathStrings = new ArrayList<>();
		}
		Uri uri;
		File csvFile = new File(excelPath);
		// Above API 23 the file is exposed through a FileProvider content Uri with the given
		// authority; older versions use a plain file Uri.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			uri = FileProvider.getUriForFile(this, "cem.com.reedprobes.provider", csvFile);
		} else {
			uri = Uri.fromFile(csvFile);
		}
		dataPathStrings.add(uri);
		filePaths[0] = csvFile.toString();
		// Asks the media scanner to index the new file so it shows up to other apps.
		MediaScannerConnection.scanFile(this, filePaths, null, null);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
		intent.setType("image/*");
		// Intent.setType replaces the earlier type, so the chooser gets "message/rfc822".
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "MeterboxProbe send email"));
	}



	/**
	 * 将指定历史记录的数据导出为CSV文件
	 * 
	 * @param id 历史记录id
	 * @return 生成的文件路径
	 */
	public String CSVinput(long id) {

		// The current time in this pattern becomes the file name, for example 20240101120000, so
		// each export gets its own name unless two run within the same second.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		List<DataBean> dbList = dataBaseManger.findDataBeansByHistoryId(id + "");
		DataBean last = dataBaseManger.findMaxDataBean(id + "");
		// Column names and units come from the record returned by findMaxDataBean and set the CSV
		// columns for every row. The gap filling below follows the same rule as addExcel, but
		// writes into the fields.
		currentNames = parseDeviceJArray(last.getDeviceContent());
		currentUnits = parseUnitJArray(last.getUnitContent());
		meterValueList = new ArrayList<>();
		timeList = new ArrayList<>();
		for (DataBean dataBean : dbList) {
			ArrayList<DataInfo> dataInfos = parseContentBeanJArray(dataBean.getJsonContent());
			if (dataInfos.size() < currentUnits.size()) {
				ArrayList<String> contentList = new ArrayList<>();
				ArrayList<String> currentDatas = new ArrayList<>();
				for (DataInfo dataInfo : dataInfos) {
					currentDatas.add(dataInfo.getDevice_name());
				}
				for (int i = 0; i < currentNames.size(); i++) {
					if (!currentDatas.contains(currentNames.get(i))) {
						DataInfo info = new DataInfo();
						info.setUnit(currentUnits.get(i));
						info.setDevice_name(currentNames.get(i));
						info.setValue("");
						dataInfos.add(i, info);
					}
				}
				for (int j = 0; j < dataInfos.size(); j++) {
					contentList.add(dataInfos.get(j).getValue());
				}

				meterValueList.add(contentList);
			} else {
				meterValueList.add(parseContentJArray(dataBean.getJsonContent()));
			}

			timeList.add(dataBean.getTime());
		}

		CSVutils csVutils = new CSVutils(this);
		List<Map<String, String>> dataList = new ArrayList<>();
		// Each record becomes one map: key "1" holds its time, and keys "2" onward hold its values
		// in column order.
		if (meterValueList != null && meterValueList.size() > 0) {
			for (int j = 0; j < meterValueList.size(); j++) {

				dataList.add(getContentMap(meterValueList.get(j), timeList.get(j)));

			}
		}

		// Two header rows are passed: device names under "Device Name", then units under
		// "DateTime". Returns whatever path createCSVFile produces; LocalCsvTask treats null as no
		// file.
		return csVutils.createCSVFile(dataList, getFirstTitle(currentNames), getSecondTitle(currentUnits), SAVE_EXCEL_PATH,
				format.format(new Date()) + "");
	}

	// 解析存储的unitInfo
	private ArrayList<String> parseUnitJArray(String contentString) {
		JsonParser jParser = new JsonParser();

		// The string must be a JSON array; each element is mapped to a UnitInfo and only its unit
		// is kept, in array order.
		JsonArray gArray = jParser.parse(contentString).getAsJsonArray();
		Gson gson = new Gson();
		ArrayList<String> units = new ArrayList<>();

		for (JsonElement e : gArray) {
			UnitInfo json = gson.fromJson(e, UnitInfo.class);
			units.add(json.getUnit());
		}

		return units;
	}

	// 解析存储的device
	private ArrayList<String> parseDeviceJArray(String contentString) {
		JsonParser jParser = new JsonParser();

		// Same parsing as parseUnitJArray but keeps each element's device name; this list sets the
		// column order.
		JsonArray gArray = jParser.parse(contentString).getAsJsonArray();
		Gson gson = new Gson();
		ArrayList<String> devices = new ArrayList<>();

		for (JsonElement e : gArray) {
			DeviceInfo json = gson.fromJson(e, DeviceInfo.class);
			devices.add(json.getDevice_name());
		}

		return devices;
	}

	// 解析存储的content
	private ArrayList<String> parseContentJArray(String contentString) {
		JsonParser jParser = new JsonParser();

		// Keeps only each entry's value, in stored order; used when a record already has an entry
		// for every unit.
		JsonArray gArray = jParser.parse(contentString).getAsJsonArray();
		Gson gson = new Gson();
		ArrayList<String> content = new ArrayList<>();

		for (JsonElement e : gArray) {
			DataInfo json = gson.fromJson(e, DataInfo.class);
			content.add(json.getValue());
		}

		return content;
	}

	// 解析存储的content
	private ArrayList<DataInfo> parseContentBeanJArray(String contentString) {
		JsonParser jParser = new JsonParser();

		// Keeps whole DataInfo objects so device names can be checked when filling gaps.
		JsonArray gArray = jParser.parse(contentString).getAsJsonArray();
		Gson gson = new Gson();
		ArrayList<DataInfo> content = new ArrayList<>();

		for (JsonElement e : gArray) {
			DataInfo json = gson.fromJson(e, DataInfo.class);
			content.add(json);
		}

		return content;
	}

	/**
	 * A LinkedHashMap keeps insertion order, so the keys come out as columns 1, 2, 3. Example:
	 * names [A, B] gives {1: Device Name, 2: A, 3: B}.
	 */
	private LinkedHashMap<String, String> getFirstTitle(ArrayList<String> names) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("1", "Device Name");
		if (names != null) {
			for (int i = 0; i < names.size(); i++) {
				String para = names.get(i);
				map.put((i + 2) + "", para);
			}
		}
		return map;

	}

	private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> units) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Same key layout as getFirstTitle, so each unit sits under its device name.
		map.put("1", "DateTime");
		if (units != null) {
			for (int i = 0; i < units.size(); i++) {
				String para = units.get(i);
				map.put((i + 2) + "", para);
			}
		}
		return map;

	}

	private LinkedHashMap<String, String> getContentMap(ArrayList<String> values, String time) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("1", time);
		for (int i = 0; i < values.size(); i++) {
			// A null value becomes an empty string, so every column key from 2 to values.size()+1
			// is present in the row.
			if (values.get(i) != null) {
				String para = "" + values.get(i);
				map.put((i + 2) + "", para);
			} else {
				map.put((i + 2) + "", "");
			}

		}
		return map;

	}

}
