/*
 * Two-tab view switched by a segmented radio group: the first tab lists live device readings
 * through a DataListAdapter, and the second is a ScrollablePanel table with one column per device
 * and one timestamped row per result. addValue() compares the incoming devices with the stored
 * ones and rebuilds the columns only when the set changes, while addResult() and addAvgResult()
 * prepend a new row of cells. A badge bound to the radio group's container shows a count. reset()
 * clears devices, columns and rows, while resetValue() clears only rows and the badge.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.DataListAdapter;
import com.norribex.meterboxprobes.excelview2.DateInfo;
import com.norribex.meterboxprobes.excelview2.OrderInfo;
import com.norribex.meterboxprobes.excelview2.RoomInfo;
import com.norribex.meterboxprobes.excelview2.ScrollablePanelAdapter;
import com.clj.fastble.data.BleDevice;
import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.tjy.Tools.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import q.rorbin.badgeview.QBadgeView;

public class LeftTwoContentView extends RelativeLayout {
	public static final SimpleDateFormat DAY_UI_MONTH_DAY_FORMAT = new SimpleDateFormat("HH:mm:ss");
	public static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);
	private QBadgeView qBadgeView;
	private Context mContext;
	private TabHost tabHost;
	private RecyclerView datalist_listview;
	private SegmentedGroup top_radiogroup;
	/**
	 * Column headers for the table, one per device, rebuilt whenever the device set changes.
	 */
	List<DateInfo> dateInfoList = new ArrayList<DateInfo>();
	private List<RoomInfo> roomInfoList = new ArrayList<>();
	private DataListAdapter adapter;
	private RadioButton top_radio_one;
	private RadioButton top_radio_two;
	/**
	 * Row id counter; it is incremented for each row and is not cleared by reset(), so ids keep
	 * rising across resets.
	 */
	private int roomId = 0;
	/**
	 * Table cells, one inner list per row; index 0 is the newest row, in step with roomInfoList.
	 */
	private List<List<OrderInfo>> ordersList = new ArrayList<List<OrderInfo>>();
	private ScrollablePanel scrollablePanel;
	private ScrollablePanelAdapter scrollablePanelAdapter;
	private ArrayList<BleDevice> deviceArrayLists;
	private ArrayList<String> deviceNames;
	private ArrayList<String> meterShows;
	private ArrayList<String> unitValues;
	private ArrayList<Float> meterValues;
	/**
	 * True when the last addValue() saw a different device set; generateColumnData() redraws the
	 * panel only then.
	 */
	private boolean deviceRefresh;
	private RelativeLayout radiogroup_rl;

	public LeftTwoContentView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public LeftTwoContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public LeftTwoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	private void initView() {
		deviceArrayLists = new ArrayList<BleDevice>();
		deviceNames = new ArrayList<String>();
		meterShows = new ArrayList<String>();
		unitValues = new ArrayList<String>();
		meterValues = new ArrayList<Float>();
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.lefttwo_contentview_layout, null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Order matters: loadTab() must run first because loadList() and loadResult() search
		// through tabHost.getChildAt(0), and loadUI() sets radiogroup_rl before the badge binds to
		// it.
		loadTab(view);
		loadUI(view);
		loadList();
		loadResult();
		
		qBadgeView = new QBadgeView(mContext);
		qBadgeView.bindTarget(radiogroup_rl);
		qBadgeView.setGravityOffset(40f, 10f, true);
	}

	public void setBadgeNumber(int count){
		if(qBadgeView != null){
			qBadgeView.setBadgeNumber(count);
		}
	}
	
	public void setBadgeHide(){
		// Resets and hides the badge only while it is shown.
		if(qBadgeView.isShown()) {
			qBadgeView.reset();
			qBadgeView.hide(false);
		}
	}
	
	private void loadList(){
		// Both the list and the panel are looked up inside the TabHost's first child.
		datalist_listview = tabHost.getChildAt(0).findViewById(R.id.datalist_listview);

		adapter = new DataListAdapter(mContext);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		datalist_listview.setLayoutManager(layoutManager);
		datalist_listview.setAdapter(adapter);
	}

	private void loadResult() {
		scrollablePanel = tabHost.getChildAt(0).findViewById(R.id.scrollable_panel);
		scrollablePanelAdapter = new ScrollablePanelAdapter();
		scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
	}

	private void loadTab(View view) {
		tabHost = (TabHost) view.findViewById(R.id.tabHost);
		// setup() must run before tabs are added to a TabHost used outside a TabActivity.
		tabHost.setup();
		// 列表数据
		TabHost.TabSpec tab1 = tabHost.newTabSpec("Tab 1");
		tab1.setContent(R.id.list_view);
		tab1.setIndicator("1");
		// 结果数据
		TabHost.TabSpec tab2 = tabHost.newTabSpec("Tab 2");
		tab2.setIndicator("2");
		tab2.setContent(R.id.result_view);
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
	}

	private void loadUI(View view) {
		radiogroup_rl = view.findViewById(R.id.radiogroup_rl);

		top_radiogroup = (SegmentedGroup) view.findViewById(R.id.top_radiogroup);
		top_radio_one = (RadioButton)view.findViewById(R.id.top_radio_one);
		top_radio_two = (RadioButton)view.findViewById(R.id.top_radio_two);

		top_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The first radio button shows tab 0 and the second shows tab 1; other ids leave
				// the tab unchanged.
				if (checkedId == R.id.top_radio_one) {
					tabHost.setCurrentTab(0);
				} else if (checkedId == R.id.top_radio_two) {
					tabHost.setCurrentTab(1);
				}
			}

		});
	}

	public void addValue(ArrayList<BleDevice> device, ArrayList<String> deviceName, ArrayList<String> infos,
			 ArrayList<String> unit, ArrayList<Float> values){
		if(deviceArrayLists != null && device != null){
			// Two-way containsAll compares the devices as sets using their equals, so [A, B]
			// versus [B, A] counts as unchanged and the columns and stored names stay as they
			// were.
			if(!deviceArrayLists.containsAll(device) || !device.containsAll(deviceArrayLists)){
				//传进来的ArrayList与原ArrayList中的设备不相同
				deviceRefresh = true;
				deviceArrayLists.clear();
				deviceArrayLists.addAll(device);
				deviceNames.clear();
				deviceNames.addAll(deviceName);
				generateColumnData(deviceName);
			}else{
				deviceRefresh = false;
			}
		}
		// The caller's lists are stored by reference, not copied, so reset() later clears these
		// same list objects.
		unitValues = unit;
		meterShows = infos;
		meterValues = values;
		// The list pairs the stored device names with the new readings; if device is null, names
		// and columns stay unchanged but the readings still update.
		addList(deviceNames, meterShows);
	}
	
	/**
	 * 添加记录数据
	 */
	public void addValue(ArrayList<BleDevice> device, ArrayList<String> deviceName, ArrayList<String> infos,
			 ArrayList<String> unit, ArrayList<Float> values, ArrayList<Boolean> holds){
		if(deviceArrayLists != null && device != null){
			if(!deviceArrayLists.containsAll(device) || !device.containsAll(deviceArrayLists)){
				//传进来的ArrayList与原ArrayList中的设备不相同
				deviceRefresh = true;
				deviceArrayLists.clear();
				deviceArrayLists.addAll(device);
				deviceNames.clear();
				deviceNames.addAll(deviceName);
				generateColumnData(deviceName);
			}else{
				deviceRefresh = false;
			}
		}
		unitValues = unit;
		meterShows = infos;
		meterValues = values;
		addList(deviceNames, meterShows, holds);
	}
	
	public void addAvgResult(ArrayList<String> values){
		// Each call adds one row stamped with the current time, adds one row of cells from values,
		// then redraws the table.
		generateRowData();
		generateContentData(values);
		scrollablePanel.notifyDataSetChanged();
	}
	
	public void addResult(ArrayList<String> deviceName, ArrayList<String> values){
		generateRowData();
		generateContentData(values);
		scrollablePanel.notifyDataSetChanged();
	}

	/** 生成顶层列的数据信息 */
	private void generateColumnData(ArrayList<String> deviceName) {
		// The columns are rebuilt for the new set of devices.
		dateInfoList.clear();
		// Each header is the first five characters plus the last three in parentheses, e.g.
		// "ABCDE-0042" gives "ABCDE(042)" with "042" as the second field.
		for (int i = 0; i < deviceName.size(); i++) {
			DateInfo dateInfo = new DateInfo();
			dateInfo.setDate(getDeviceType(deviceName.get(i)) + "(" + getLastStr(deviceName.get(i)) + ")");
			dateInfo.setWeek(getLastStr(deviceName.get(i)));
			dateInfoList.add(dateInfo);
		}
		scrollablePanelAdapter.setDateInfoList(dateInfoList);

		// Only addValue() calls this, and only after setting the flag, so the panel is redrawn
		// here.
		if(deviceRefresh){
			scrollablePanel.notifyDataSetChanged();
		}
	}

	/** 生成侧边栏行的数据信息 */
	private void generateRowData() {
		// Pre-incremented, so the first row after construction gets id 1; the row is inserted at
		// index 0 so the newest appears first.
		roomId ++;
		RoomInfo roomInfo = new RoomInfo();
		roomInfo.setRoomType(YEAR_FORMAT.format(new Date()));
		roomInfo.setRoomId(roomId);
		roomInfoList.add(0, roomInfo);
		scrollablePanelAdapter.setRoomInfoList(roomInfoList);
	}

	/** 生成中间内容的数据信息 */
	private void generateContentData(ArrayList<String> values) {
		List<OrderInfo> orderList = new ArrayList<OrderInfo>();
		for (int i = 0; i < values.size(); i++) {
			log.e("----" + values.get(i));
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setGuestName(values.get(i));
			orderInfo.setBegin(true);
			orderInfo.setStatus(OrderInfo.Status.randomStatus());
			orderList.add(orderInfo);
		}
		// Prepended to stay aligned with the row inserted by generateRowData().
		ordersList.add(0, orderList);
		scrollablePanelAdapter.setOrdersList(ordersList);
	}

	/**
	 * 取末尾字符
	 */
	private String getLastStr(String nameStr){
		if (nameStr != null){
			if (nameStr.length() >= 3){
				return nameStr.substring(nameStr.length() - 3, nameStr.length());
			}else {
				return nameStr;
			}
		}else {
			return "";
		}
	}

	/**
	 * 取设备类型
	 */
	private String getDeviceType(String nameStr){
		// Returns the first five characters; shorter strings come back whole and null gives "".
		if (nameStr != null){
			if (nameStr.length() >= 5){
				return nameStr.substring(0, 5);
			}else {
				return nameStr;
			}
		}else {
			return "";
		}
	}
	
	private void addList(ArrayList<String> device, ArrayList<String> meterShow){
		if(adapter != null){
			adapter.updateData(device, meterShow);
		}
	}
	
	/**
	 * Also passes a hold flag for each entry to the adapter.
	 */
	private void addList(ArrayList<String> device, ArrayList<String> meterShow, ArrayList<Boolean> holds){
		if(adapter != null){
			adapter.updateHoldData(device, meterShow, holds);
		}
	}
	
	public void reset(){
		// With the device list empty, the next addValue() with any non-empty device list counts as
		// a change and rebuilds the columns; an empty one does not.
		deviceArrayLists.clear();
		deviceNames.clear();
		meterShows.clear();
		meterValues.clear();
		dateInfoList.clear();
		resetValue();
		// Pushes the now-empty names and readings so the first tab shows nothing; unitValues is
		// left as it was.
		addList(deviceNames, meterShows);
	}
	
	public void resetValue(){
		setBadgeHide();
		setBadgeNumber(0);
		// Clears rows and the badge but keeps the columns and the row id counter.
		ordersList.clear();
		roomInfoList.clear();
		scrollablePanel.notifyDataSetChanged();
	}
	
}
