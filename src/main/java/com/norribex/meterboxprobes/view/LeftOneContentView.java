/*
 * Builds a three-tab readings screen for connected Bluetooth LE devices: a list of current
 * readings, a line chart of up to two chosen readings, and a scrolling table that gains one
 * timestamped row per update while recording. Callers push each batch through addValue or
 * addFastValue, which compare the device set with the previous batch, keep the newest lists, and
 * pass them to the list adapter, the chart chips and, only while recording, the table. The chart
 * plots only readings whose chips were tapped: ChipClickListener records choices, showSelectChart
 * rebuilds one data set per choice, and addEntry appends a point per set on each later update. The
 * top radio group switches tabs and refuses the chart and table tabs until setStart(true) has been
 * called.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.DataListAdapter;
import com.norribex.meterboxprobes.chart.TimeValueFormatter;
import com.norribex.meterboxprobes.excelview2.DateInfo;
import com.norribex.meterboxprobes.excelview2.OrderInfo;
import com.norribex.meterboxprobes.excelview2.RoomInfo;
import com.norribex.meterboxprobes.excelview2.ScrollablePanelAdapter;
import com.clj.fastble.data.BleDevice;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.tjy.Tools.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every public method here touches views, so under Android rules each must run on the main thread.
 */
public class LeftOneContentView extends RelativeLayout {
    private Context mContext;
    private ScrollablePanel scrollablePanel;
    private ScrollablePanelAdapter scrollablePanelAdapter;
    /**
     * Row headers for the table, newest first, because generateRowData inserts each new row at
     * index 0.
     */
    private List<RoomInfo> roomInfoList = new ArrayList<>();
    /**
     * Gates the chart and table tabs and whether updates add table rows; set by setStart and
     * cleared by reset.
     */
    private boolean startRecord;
    private Date startDate;
    private Date endDate;

    public static final SimpleDateFormat DAY_UI_MONTH_DAY_FORMAT = new SimpleDateFormat("HH:mm:ss");
    /**
     * Formats the timestamp shown at the head of each table row.
     */
    public static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);
    private DataListAdapter adapter;
    private RecyclerView datalist_listview;
    private TabHost tabHost;

    private ArrayList<String> meterShows;
    private HorizontalScrollView horizontalScrollView;
    private RelativeLayout chart_parent_layout;
    private LinearLayout char_content;
    private TextView leftUnit;
    private TextView rightUnit;
    private ArrayList<String> unitValues;
    private ArrayList<Float> meterValues;
    /**
     * Device set of the last batch, compared with each new batch to decide deviceRefresh.
     */
    private ArrayList<BleDevice> deviceArrayLists;
    private ArrayList<String> deviceNames;
    /**
     * Recomputed at the start of every addValue and addFastValue call: true only when the batch's
     * device set differs from the stored one, which makes addChart rebuild its chips.
     */
    private boolean deviceRefresh;

    private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    private int[] mColors = ColorTemplate.VORDIPLOM_COLORS;
    private LineChart mChart;
    /**
     * Width in x units of the visible chart window; setLineChart sets it to 20 and addEntry
     * scrolls so the newest points stay inside it.
     */
    private int maxMum = 0;
    private boolean choose;
    private LineData lineData;
    /**
     * Scratch list of values for one update, filled in addChart and cleared right after addEntry
     * uses it.
     */
    private ArrayList<Float> entryValues=new ArrayList<>();
    private ArrayList<ChartValueView> chartValueViewArrayList=new ArrayList<>();
    private ArrayList<Float> yValues = new ArrayList<>();

    private SegmentedGroup top_radiogroup;
    private RadioButton top_radio_one;
    private RadioButton top_radio_two;
    private RadioButton top_radio_three;
    private Bitmap shareBitmap;
    /**
     * One slot per chip, same index as the readings: -1f when not chosen, otherwise the reading at
     * the moment it was chosen. showSelectChart only checks which slots differ from -1; the
     * plotted points come from later readings.
     */
    private ArrayList<Float> selectyValues = new ArrayList<>();
    private Map<Integer,Float> selectMap = new HashMap<>();
    /**
     * Unit per chip slot, with the marker "unit" for slots not chosen; showSelectChart turns the
     * others into axis labels.
     */
    private ArrayList<String> selectUnits = new ArrayList<>();
    /**
     * Count of chosen chips; maxChoose caps it at 2, matching the chart's one left and one right
     * axis.
     */
    private int chooseNum = 0;
    private int maxChoose = 2;
    /**
     * Track which chip holds the first and which the second highlight colour, so a released chip
     * frees the right slot for the next choice.
     */
    private boolean firstSelectFlag;
    private int firstSelectVtag = 0;
    private boolean secondSelecFlag;
    private int secondSelectVtag = 0;
    private boolean chartViewChange;
    /**
     * Set by resetCurrentTab so the next addChart rebuilds the chips even when the device set is
     * unchanged; addChart clears it again.
     */
    private boolean reShowData;
    /**
     * One map per plotted data set, pairing it with the reading that selected it; rebuilt by
     * showSelectChart and cleared whenever the chart is emptied.
     */
    private List<Map<LineDataSet,Float>> datasetList;
    /**
     * Units of the chosen chips in chip order: the first labels the left axis, the second the
     * right.
     */
    private ArrayList<String> leftRightUnits = new ArrayList<>();
    /**
     * Told true when the chart tab is opened while recording; never called for the other tabs.
     */
    public interface OnChartSelectListener{
        void select(boolean flag);
    }
    public OnChartSelectListener chartSelectListener;

    /**
     * All three constructors store the context and run init, so the layout and every view field
     * exist before any public method is called.
     */
    public LeftOneContentView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LeftOneContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LeftOneContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Order matters: loadTab must run first, because loadList, loadChart and loadExcel find their
     * views through tabHost and loadUI's listener switches its tabs. The lists are created here so
     * each constructor path has them before any add call.
     */
    private void init() {
        deviceArrayLists = new ArrayList<>();
        datasetList = new ArrayList<>();
        deviceNames = new ArrayList<>();
        meterShows = new ArrayList<>();
        unitValues = new ArrayList<>();
        meterValues = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout's own root params, so addView supplies
        // MATCH_PARENT for both sides.
        View view = inflater.inflate(R.layout.probesview_layout, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        loadTab(view);
        loadUI(view);
        loadList();
        loadChart();
        loadExcel();
    }

    private void loadTab(View view) {
        tabHost = (TabHost) view.findViewById(R.id.tabHost);
        // setup() must run before tabs are added when the TabHost comes from a layout rather than
        // a TabActivity.
        tabHost.setup();

        TabHost.TabSpec tab1 = tabHost.newTabSpec("Tab 1");
        TabHost.TabSpec tab2 = tabHost.newTabSpec("Tab 2");
        TabHost.TabSpec tab3 = tabHost.newTabSpec("Tab 3");


        // Tab indices 0, 1 and 2 map to list, chart and table content; loadUI and resetCurrentTab
        // switch by these indices.
        tab1.setIndicator("1");
        tab1.setContent(R.id.list_view);

        tab2.setIndicator("2");
        tab2.setContent(R.id.chart_view);

        tab3.setIndicator("3");
        tab3.setContent(R.id.excel_view);

        //加入TabHost控件中
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);
    }

    private void loadUI(View view) {
        top_radiogroup = (SegmentedGroup) view.findViewById(R.id.top_radiogroup);
        top_radio_one = (RadioButton) view.findViewById(R.id.top_radio_one);
        top_radio_two = (RadioButton) view.findViewById(R.id.top_radio_two);
        top_radio_three = (RadioButton) view.findViewById(R.id.top_radio_three);
        // The chart and table tabs open only while recording; otherwise the first button is forced
        // back on and a short toast is shown. Checking top_radio_one from inside this listener
        // fires it again with the first id, which just shows tab 0.
        top_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.top_radio_one:
                        tabHost.setCurrentTab(0);
                        break;
                    case R.id.top_radio_two:
                        if(startRecord){
                            tabHost.setCurrentTab(1);
                            if(chartSelectListener!=null){
                                chartSelectListener.select(true);
                            }
                        }else {
                            top_radio_one.setChecked(true);
                            top_radio_two.setChecked(false);
                            top_radio_three.setChecked(false);
                            Toast.makeText(mContext,R.string.no_start_till,Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.top_radio_three:
                        if(startRecord){
                            tabHost.setCurrentTab(2);
                        }else {
                            top_radio_one.setChecked(true);
                            top_radio_two.setChecked(false);
                            top_radio_three.setChecked(false);
                            Toast.makeText(mContext,R.string.no_start_till,Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });


    }

    public void setOnChartSelectListener(OnChartSelectListener listener){
        this.chartSelectListener = listener;
    }
    /**
     * Returns to the list tab and drops every chip choice, highlight and plotted line, but keeps
     * the chips; reShowData makes the next addChart rebuild them from fresh data. It relies on
     * init having set lineData, mChart and the unit labels.
     */
    public void resetCurrentTab(){
        if(tabHost != null){
            tabHost.setCurrentTab(0);
        }
        // Checking the first button also runs the radio listener, which shows tab 0 again.
        top_radio_one.setChecked(true);
        top_radio_two.setChecked(false);
        top_radio_three.setChecked(false);

        selectyValues.clear();

        selectUnits.clear();

        lineData.clearValues();

        reShowData = true;

        chooseNum = 0;

        choose = false;

        leftUnit.setText("");

        rightUnit.setText("");

        lineData.clearValues();
        datasetList.clear();
        mChart.invalidate();

        if(chartValueViewArrayList != null && chartValueViewArrayList.size()>0){
            for (ChartValueView view : chartValueViewArrayList){
                view.setChoose(false);
            }
        }

        firstSelectFlag = false;
        secondSelecFlag = false;
        firstSelectVtag = 0;
        secondSelectVtag = 0;
    }
    /**
     * Empties the points of every data set but keeps the sets and chip choices, so plotting
     * resumes on the next update with x restarting at 0, since addEntry places points at each
     * set's entry count. It also clears all table rows and cells; roomId keeps counting, unlike in
     * reset.
     */
    public void resetValue(){
        if(mChart!=null){
            if(mChart.getLineData() != null){
                for (int i = 0; i < mChart.getLineData().getDataSetCount(); i++) {
                    mChart.getLineData().getDataSetByIndex(i).clear();
                }
                mChart.invalidate();
            }
        }
        ordersList.clear();
        roomInfoList.clear();
        scrollablePanel.notifyDataSetChanged();
    }
    private void loadList(){
        // getChildAt(0) is the TabHost's own first child, and findViewById searches its whole
        // subtree, so views inside every tab's content are found from it; loadChart and loadExcel
        // use the same lookup.
        datalist_listview = (RecyclerView) tabHost.getChildAt(0).findViewById(R.id.datalist_listview);
        adapter = new DataListAdapter(mContext);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        datalist_listview.setLayoutManager(layoutManager);
        datalist_listview.setAdapter(adapter);
    }

    private void addList(ArrayList<String> names,ArrayList<String> shows){
        if(adapter!=null){
            adapter.updateData(names,shows);
        }

    }

    /**
     * The overload with flags passes the per-device booleans through updateHoldData; the other
     * uses updateData.
     */
    private void addList(ArrayList<String> names,ArrayList<String> shows,ArrayList<Boolean> flags){
        if(adapter!=null){
            adapter.updateHoldData(names,shows,flags);
        }

    }
    private void loadChart(){
        View view = tabHost.getChildAt(0);

        chart_parent_layout = (RelativeLayout) view.findViewById(R.id.chart_parent_layout);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.chart_hor);
        char_content = (LinearLayout) view.findViewById(R.id.char_content);
        leftUnit = (TextView) view.findViewById(R.id.left_unit);
        rightUnit = (TextView) view.findViewById(R.id.right_unit);

        mChart = (LineChart) view.findViewById(R.id.charline);

        // Touch is off, so the view moves only through the moveViewTo call in addEntry.
        mChart.setTouchEnabled(false);
        Description description = new Description();
        description.setEnabled(false);
        mChart.setDescription(description);
        // 隐藏图例
        mChart.getLegend().setEnabled(false);

        setLineChart(mChart);
    }

    private String getFormattedDate(float value, LineChart mChart) {
        SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date timeByXValue = null;
            if (startDate != null && endDate != null && value > 0) {
                long step = (endDate.getTime() - startDate.getTime()) / mChart.getLineData().getEntryCount();
                long intervalTime = (long) (value * step);
                timeByXValue = new Date(startDate.getTime() + intervalTime);
                return mSdf.format(timeByXValue);
            } else if (value == 0) {
                if (startDate != null) {
                    return mSdf.format(startDate);
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    private void setLineChart(LineChart mLineChart) {
        /** 不显示描述 **/
        mChart.getDescription().setEnabled(false);

        // add an empty data object
        mChart.setData(new LineData());
        mChart.invalidate();

        setMaxMum(20);

        /** 绘制边框 **/
        mChart.setDrawBorders(true);

        // Cached so clearValues and addDataSet act on the object the chart draws; a later setData
        // on the chart would leave this field pointing at the old object.
        lineData = mChart.getLineData();

        mChart.getXAxis().setValueFormatter(new TimeValueFormatter(mChart));

        /**
         * X轴 X轴样式
         */
        XAxis xAxis = mChart.getXAxis();

        // X轴显示在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 四个label
        xAxis.setLabelCount(4, false);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 虚线格式
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAxisLineColor(getResources().getColor(R.color.black));
        xAxis.setAxisLineWidth(1f);
        /**
         * Y轴
         */
        YAxis leftAxis = mChart.getAxisLeft();
        YAxis rightAxis = mChart.getAxisRight();
        leftAxis.setAxisLineWidth(1f);
        rightAxis.setAxisLineWidth(1f);
        // Nine labels forced on the left axis, spread evenly over its range; the right axis keeps
        // the default count.
        leftAxis.setLabelCount(9, true);
        // Ten percent headroom above the highest value on both axes.
        leftAxis.setSpaceTop(10f);
        rightAxis.setSpaceTop(10f);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.black));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.black));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        // Only the left axis draws horizontal grid lines, so two chosen lines do not produce two
        // overlapping grids.
        rightAxis.setDrawGridLines(false);

    }
    /**
     * Snapshots the child at index 1 of the tab content container through its drawing cache. The
     * bitmap from the previous call is recycled first, so a caller must stop using an earlier
     * result before asking again. Returns null when that child is absent.
     */
    public Bitmap getViewBitmap() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        View v = tabHost.getTabContentView().getChildAt(1);
        if (v != null) {
            v.setDrawingCacheEnabled(true);
            shareBitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
        }
        return shareBitmap;
    }
    /**
     * Forces a measure and layout at the given size in dp, so it also works on a view that was
     * never attached, then draws it into a new ARGB_8888 bitmap owned by the caller. Example: 300
     * by 200 dp at density 2.0 gives a 600 by 400 pixel bitmap. The view is left laid out at that
     * size.
     */
    public Bitmap createBitmapFromInvisibleView(View reportChart, int width, int height)
    {
          /* Re-measure and re-layout the view with the height and width */
        int measuredWidth = View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(width), View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(height), View.MeasureSpec.EXACTLY);
        reportChart.measure(measuredWidth, measuredHeight);
        reportChart.layout(0, 0, reportChart.getMeasuredWidth(), reportChart.getMeasuredHeight());

        Bitmap returnedBitmap =
                Bitmap.createBitmap(reportChart.getWidth(),
                        reportChart.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // A new ARGB_8888 bitmap starts fully transparent; the white fill keeps a view with a
        // transparent background readable.
        canvas.drawColor(Color.WHITE);

        reportChart.draw(canvas);

        return returnedBitmap;
    }

    public int getMaxMum() {
        return maxMum;
    }

    public void setMaxMum(int maxMum) {
        this.maxMum = maxMum;
    }

    /**
     * Shows each reading on a chip and appends one point per chosen chip. When deviceRefresh or
     * reShowData is set, all chips are rebuilt and every choice and data set is dropped; otherwise
     * chips are updated in place by index. names and units must have at least values.size()
     * entries. Example: readings [21.5, 40.0, 3.2] with chips 0 and 2 chosen give entryValues
     * [21.5, 3.2], so set 0 gets 21.5 and set 1 gets 3.2, matching showSelectChart's order by chip
     * index.
     */
    private void addChart(ArrayList<BleDevice> devices,ArrayList<String> names,ArrayList<Float> values,ArrayList<String> units) {
        yValues = values;
        // Chips are rebuilt only when the device set changed or a reset asked for it.
        if(deviceRefresh || reShowData){
            reShowData = false;
            chooseNum = 0;
            selectyValues.clear();
            selectUnits.clear();

            lineData.clearValues();
            char_content.removeAllViews();
            chartValueViewArrayList.clear();

            for (int i = 0; i < yValues.size(); i++) {
                // -1f and "unit" mark a slot as not selected. showSelectChart skips slots holding
                // these markers.
                selectyValues.add(i,-1f);
                selectUnits.add(i,"unit");

                // These null placeholders are filtered out by addEntry, so on a rebuild only the
                // selected values that follow them get plotted; a reading of -1 stays a value.
                entryValues.add(i,null);
                ChartValueView chartValueView = new ChartValueView(mContext);

                // The tag is the chip's index, which ChipClickListener uses to find its slot in
                // selectyValues, selectUnits and chartValueViewArrayList.
                chartValueView.setTag(i);

                chartValueView.setUnit(units.get(i));
                String spkey = getLastStr(names.get(i));// 获取后3位
                // Float text, so 21.5f shows as "21.5"; the five-argument overload shows the
                // caller's display strings instead.
                String spValue = yValues.get(i) + "";
                String unit = units.get(i);
                chartValueView.setContent(spkey,spValue,unit);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 10, 0);
                chartValueView.setLayoutParams(lp);
                chartValueView.setOnClickListener(new ChipClickListener());
                char_content.addView(chartValueView);
                chartValueViewArrayList.add(chartValueView);
            }
        }
        for (int i = 0; i < yValues.size(); i++) {
            // Children are looked up by index, so chip i always shows reading i; a missing child,
            // when values outgrow the chips, is skipped.
            ChartValueView chartValueView = (ChartValueView) char_content.getChildAt(i);
            if(chartValueView!=null){
                chartValueView.updateValue(yValues.get(i) + "");
                boolean choose=chartValueView.isChoose();
                if(choose){
                    Float value=yValues.get(i);
                    entryValues.add(value);
                }
            }
        }
        addEntry(entryValues);
        entryValues.clear();

        yValues.size();
    }

    /**
     * Same steps as the four-argument version, but chips show showValues strings instead of the
     * float text, while the floats are still what gets plotted. showValues needs at least
     * values.size() entries.
     */
    private void addChart(ArrayList<BleDevice> devices,ArrayList<String> names,ArrayList<Float> values,ArrayList<String> units,ArrayList<String> showValues) {
        yValues = values;
        if(deviceRefresh || reShowData){
            reShowData = false;
            chooseNum = 0;
            selectyValues.clear();
            selectUnits.clear();

            lineData.clearValues();
            char_content.removeAllViews();
            chartValueViewArrayList.clear();

            for (int i = 0; i < yValues.size(); i++) {
                selectyValues.add(i,-1f);
                selectUnits.add(i,"unit");

                entryValues.add(i,null);
                ChartValueView chartValueView = new ChartValueView(mContext);

                chartValueView.setTag(i);

                chartValueView.setUnit(units.get(i));
                String spkey = getLastStr(names.get(i));// 获取后3位
                String unit = units.get(i);
                String show = showValues.get(i);
                chartValueView.setContent(spkey,show,unit);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 10, 0);
                chartValueView.setLayoutParams(lp);
                chartValueView.setOnClickListener(new ChipClickListener());
                char_content.addView(chartValueView);
                chartValueViewArrayList.add(chartValueView);
            }
        }
        for (int i = 0; i < yValues.size(); i++) {
            ChartValueView chartValueView = (ChartValueView) char_content.getChildAt(i);
            if(chartValueView!=null){
                chartValueView.updateValue(showValues.get(i));
                boolean choose=chartValueView.isChoose();
                if(choose){
                    Float value=yValues.get(i);
                    entryValues.add(value);
                }
            }
        }
        addEntry(entryValues);
        entryValues.clear();

        yValues.size();
    }
    /**
     * Toggles one chip, keeping chooseNum, selectyValues and selectUnits in step and rebuilding
     * the chart's data sets. Below the cap a tap can choose or release; at the cap only releasing
     * a chosen chip does anything, so a tap on a third unchosen chip is ignored. Axis side follows
     * chip index, not tap order: choosing chip 2 then chip 0 still puts chip 0 on the left axis.
     */
    class ChipClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            ChartValueView chartValueView = chartValueViewArrayList.get(position);
            // The chip's state before this tap; it is flipped further down and the new state
            // passed to the chip view.
            choose = chartValueView.isChoose();
            if (chooseNum < maxChoose) {
                if(choose){
                    chartViewChange = true;
                    chooseNum -= 1;
                    selectyValues.remove(position);
                    selectyValues.add(position,-1f);
                    selectUnits.remove(position);
                    selectUnits.add(position,"unit");
                } else {
                    chartViewChange = true;
                    chooseNum += 1;
                    if(selectyValues.get(position) != null){
                        if(yValues.size()>position){
                            selectyValues.remove(position);
                            selectyValues.add(position,yValues.get(position));
                        }
                        if(selectUnits.size()>position){
                            selectUnits.remove(position);
                            selectUnits.add(position,chartValueView.getUnit());
                        }
                    }
                }
                // With nothing chosen the chart and labels are cleared directly, since there is no
                // set left to build.
                if (chooseNum == 0) {
                    leftUnit.setText("");
                    rightUnit.setText("");
                    lineData.clearValues();
                    datasetList.clear();
                    mChart.invalidate();
                }else{
                    mChart.getXAxis().setValueFormatter(new TimeValueFormatter(mChart));
                    showSelectChart(selectyValues,selectUnits);
                }
                choose = !choose;
                // After the count changes, 1 means this chip is the only choice and takes the
                // first colour; 2 means it joins one already chosen and takes the second colour,
                // or the first if that slot was freed by a release at the cap. Below the cap a
                // release always drops the count to 0, which lands in the last branch and only
                // clears the chip.
                if (chooseNum == 1) {
                    firstSelectVtag = position;
                    firstSelectFlag = true;
                    chartValueView.setChooseBagColor1(choose);

                } else if(chooseNum == 2){
                    if(firstSelectFlag){
                        secondSelectVtag = position;
                        secondSelecFlag = true;
                        chartValueView.setChooseBagColor2(choose);
                    }else{
                        firstSelectFlag = true;
                        firstSelectVtag = position;
                        chartValueView.setChooseBagColor1(choose);
                    }
                } else {
                    chartValueView.setChoose(choose);
                }

            } else {
                // At the cap only a chosen chip reacts: it is released, frees whichever colour
                // slot it held, and the chart is rebuilt from the one remaining choice.
                if (choose) {
                    if(position == firstSelectVtag){
                        firstSelectFlag = false;
                        firstSelectVtag = 0;
                    }else if(position == secondSelectVtag){
                        secondSelecFlag = false;
                        secondSelectVtag = 0;
                    }
                    chartViewChange = true;
                    chooseNum -= 1;
                    selectyValues.remove(position);
                    selectyValues.add(position,-1f);
                    selectUnits.remove(position);
                    selectUnits.add(position,"unit");
                    mChart.getXAxis().setValueFormatter(new TimeValueFormatter(mChart));
                    showSelectChart(selectyValues,selectUnits);
                    choose = !choose;
                    chartValueView.setChoose(choose);
                }
            }
        }
    }

    /**
     * Rebuilds the data sets from scratch: one empty set per slot whose value is not -1, in slot
     * order, discarding earlier points; addEntry fills them on later updates. Example: values [-1,
     * 12.0, -1, 7.5] with units ["unit", "C", "unit", "%"] give two sets, the left axis labelled C
     * and the right labelled %.
     */
    private void showSelectChart(ArrayList<Float> values,ArrayList<String> names){
        lineData.clearValues();
        datasetList.clear();
        leftRightUnits.clear();
        for (int i = 0; i < names.size(); i++) {
            if(!names.get(i).equals("unit")){
                leftRightUnits.add(names.get(i));
                log.e(i+"=========" + names.get(i));
            }
        }
        for (int i = 0; i < values.size(); i++) {
            if(values.get(i) != -1){
                Map<LineDataSet,Float> datasetMap = new HashMap<>();
                int index = lineData.getDataSetCount();

                LineDataSet set = new LineDataSet(null, "DataSet" + index);
                set.setLabel("");
                set.setLineWidth(1.5f);
                set.setCircleRadius(2.5f);
                set.setCircleColor(Color.rgb(240, 99, 99));
                set.setHighLightColor(Color.rgb(190, 190, 190));
                set.setAxisDependency(YAxis.AxisDependency.LEFT);
                set.setValueTextSize(6f);
                set.setDrawValues(false);
                lineData.addDataSet(set);
                datasetMap.put(set,values.get(i));
                datasetList.add(datasetMap);
            }
        }
        // Colours and axes are set after all sets exist: the right axis is enabled only when a
        // second set is present, and set 0 always stays on the left.
        if(lineData.getDataSetCount()>0){
            if(lineData.getDataSetCount() > 1){
                mChart.getAxisRight().setEnabled(true);
                LineDataSet rightSet = (LineDataSet) lineData.getDataSetByIndex(1);
                rightSet.setColor(getResources().getColor(R.color.black));
                rightSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            }else{mChart.getAxisRight().setEnabled(false);}
            LineDataSet leftSet = (LineDataSet) lineData.getDataSetByIndex(0);
            leftSet.setColor(getResources().getColor(R.color.actionsheet_red));
        }
        // At most two labels can occur, since chooseNum caps the choices at maxChoose.
        if(leftRightUnits.size() == 1){
            leftUnit.setText(leftRightUnits.get(0));
            rightUnit.setText("");
        }else if(leftRightUnits.size() == 2){
            leftUnit.setText(leftRightUnits.get(0));
            rightUnit.setText(leftRightUnits.get(1));
        }else if(leftRightUnits.size() == 0){
            leftUnit.setText("");
            rightUnit.setText("");
        }
    }
    /**
     * Appends one point to every data set, each at x equal to that set's current entry count. The
     * non-placeholder values must number at least as many as the data sets, or get(i) throws.
     */
    private void addEntry(ArrayList<Float> values) {
        ArrayList<Float> nonNullValues=new ArrayList<>();
        for (Float value:values) {
            if(value!=null){
                nonNullValues.add(value);
            }
        }
        // Each pass also refreshes and scrolls the chart: with one set holding 35 points and
        // maxMum 20, moveViewTo gets 35 - 20 - 1 = 14 as the left edge, so the window shows about
        // the last 20 points, centred vertically on y 50.
        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            // 获取 DateSet 数据
            ILineDataSet set = lineData.getDataSetByIndex(i);
            // 向指定dataSet添加数据
            lineData.addEntry(new Entry(set.getEntryCount(), nonNullValues.get(i)), i);
            lineData.notifyDataChanged();

            // 刷新图表
            mChart.notifyDataSetChanged();

            // 一次性显示的数据数量
            mChart.setVisibleXRangeMaximum(maxMum);

            // 移动到最大的位置
            mChart.moveViewTo(lineData.getEntryCount() - maxMum - 1, 50f, YAxis.AxisDependency.LEFT);
        }
    }
    private void loadExcel() {
        View view = tabHost.getChildAt(0);
        // Found through the TabHost's first child, the same way as the list and the chart.
        scrollablePanel = (ScrollablePanel) view.findViewById(R.id.scrollable_panel);
        scrollablePanelAdapter = new ScrollablePanelAdapter();
        scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
    }

    /**
     * Adds one row per call. The newest row goes on top, and its cells are the display strings
     * passed as values.
     */
    private void addExcel(ArrayList<BleDevice> devices,final ArrayList<String> title,ArrayList<String> values) {

        // Row headers and cell rows are both inserted at index 0, so the header and cells of one
        // update share a row; one notify then redraws the panel.
        generateRowData();
        generateColumnData(title);
        generateContentData(values);
        scrollablePanel.notifyDataSetChanged();
    }
    /**
     * Rebuilds every column header on each call from the titles: the first five characters plus
     * the last three in brackets, so PROBE00417 gives PROBE(417), while a short title such as AB
     * gives AB(AB).
     */
    private void generateColumnData(ArrayList<String> title) {
        List<DateInfo> dateInfoList = new ArrayList<>();
        DateInfo dateInfoModel;
        for (int i = 0; i < title.size(); i++) {
            dateInfoModel = new DateInfo();
            String type = getDeviceType(title.get(i));
            String lastName = getLastStr(title.get(i));
            dateInfoModel.setDate(type + "(" + lastName +")");
            dateInfoModel.setWeek(lastName);
            dateInfoList.add(dateInfoModel);
        }
        scrollablePanelAdapter.setDateInfoList(dateInfoList);
        if (deviceRefresh) {
            scrollablePanel.notifyDataSetChanged();
        }

    }
    /**
     * Returns the first five characters, the whole name when shorter, or an empty string for null.
     */
    private String getDeviceType(String name){
        if(name!=null){
            if(name.length()>=5){
                name = name.substring(0,5);
            }
        }else{
            name = "";
        }
        return name;
    }
    /**
     * Increasing row number; the newest row has the highest id and sits at index 0. Restarted by
     * reset.
     */
    private int roomId = 0;
    private void generateRowData() {
        roomId++;
        RoomInfo roomInfoModel = new RoomInfo();
        roomInfoModel.setRoomType(YEAR_FORMAT.format(new Date()));
        roomInfoModel.setRoomId(roomId);
        roomInfoList.add(0, roomInfoModel);
        scrollablePanelAdapter.setRoomInfoList(roomInfoList);
    }
    private List<List<OrderInfo>> ordersList = new ArrayList<>();
    /**
     * One cell per display string, in device order, so each row's cells follow the column order of
     * the titles passed to the same addExcel call.
     */
    private void generateContentData(ArrayList<String> values) {
        List<OrderInfo> order_temp_list = new ArrayList<>();
        OrderInfo dorderInfoModel;
            for (int i = 0; i < values.size(); i++) {
                dorderInfoModel = new OrderInfo();
                dorderInfoModel.setGuestName(values.get(i));
                dorderInfoModel.setBegin(true);
                dorderInfoModel.setStatus(OrderInfo.Status.randomStatus());
                order_temp_list.add(dorderInfoModel);
            }
            ordersList.add(0, order_temp_list);
            scrollablePanelAdapter.setOrdersList(ordersList);
    }

    /**
     * Returns the last three characters, the whole string when shorter, or an empty string for
     * null; chip keys and table headers use it.
     */
    private String getLastStr(String str){
        if(str != null){
            if(str.length() >= 3){
                str = str.substring(str.length()-3,str.length());
            }
        }else{
            str = "";
        }

        return str;
    }
    /**
     * Runs the same steps as the six-argument addValue.
     */
    public void addFastValue(ArrayList<BleDevice> devices,ArrayList<String> titles,ArrayList<String> meterShows, ArrayList<String> units, ArrayList<Float> yValues,ArrayList<Boolean> flags){
        // containsAll both ways compares the lists as sets, using BleDevice's equals: a reordered
        // or duplicated list of the same devices is not a change.
        boolean isEquals = deviceArrayLists.containsAll(devices)&&devices.containsAll(deviceArrayLists);
        if(isEquals){
            deviceRefresh = false;
        }else{
            deviceRefresh = true;
            deviceArrayLists.clear();
            deviceArrayLists.addAll(devices);
            deviceNames.clear();
            // Names are replaced only when the device set changes, so the list and table keep the
            // earlier titles, while the chart always gets the new titles.
            deviceNames.addAll(titles);
        }
        // These fields hold the caller's own list objects, so reset's clear calls empty the lists
        // last passed in.
        unitValues = units;
        this.meterShows = meterShows;
        meterValues = yValues;

        addList(deviceNames,meterShows,flags);
        addChart(deviceArrayLists,titles,yValues,units,meterShows);
        // Table rows are added only while recording.
        if(startRecord){
            addExcel(deviceArrayLists,deviceNames,meterShows);
        }
    }
    public void addValue(ArrayList<BleDevice> devices,ArrayList<String> titles,ArrayList<String> meterShows, ArrayList<String> units, ArrayList<Float> yValues,ArrayList<Boolean> flags){
        boolean isEquals = deviceArrayLists.containsAll(devices)&&devices.containsAll(deviceArrayLists);
        if(isEquals){
            deviceRefresh = false;
        }else{
            deviceRefresh = true;
            deviceArrayLists.clear();
            deviceArrayLists.addAll(devices);
            deviceNames.clear();
            deviceNames.addAll(titles);
        }
        unitValues = units;
        this.meterShows = meterShows;
        meterValues = yValues;

        addList(deviceNames,meterShows,flags);
        addChart(deviceArrayLists,titles,yValues,units,meterShows);
        if(startRecord){
            addExcel(deviceArrayLists,deviceNames,meterShows);
        }
    }
    /**
     * Same flow without flags: the list uses updateData and the chips show the float text rather
     * than meterShows.
     */
    public void addValue(ArrayList<BleDevice> devices,ArrayList<String> titles,ArrayList<String> meterShows, ArrayList<String> units, ArrayList<Float> yValues){
        boolean isEquals = deviceArrayLists.containsAll(devices)&&devices.containsAll(deviceArrayLists);
        if(isEquals){
            deviceRefresh = false;
        }else{
            deviceRefresh = true;
            deviceArrayLists.clear();
            deviceArrayLists.addAll(devices);
            deviceNames.clear();
            deviceNames.addAll(titles);
        }
        unitValues = units;
        this.meterShows = meterShows;
        meterValues = yValues;

        addList(deviceNames,meterShows);
        addChart(deviceArrayLists,titles,yValues,units);
        if(startRecord){
            addExcel(deviceArrayLists,deviceNames,meterShows);
        }
    }

    /**
     * Stops recording and forgets the device set, so the next batch counts as a change and
     * rebuilds the chips. It empties the list, the chart's data sets and the row headers and
     * restarts roomId, then calls addExcel on the emptied lists so the table headers show no
     * devices.
     */
    public void reset(){
        startRecord = false;
        deviceArrayLists.clear();
        deviceNames.clear();
        meterShows.clear();
        meterValues.clear();
        roomInfoList.clear();
        roomId = 0;

        addList(deviceNames,meterShows);
        lineData.clearValues();
        addExcel(deviceArrayLists,deviceNames,meterShows);
    }

    /**
     * Turns recording, and with it the chart and table tabs, on or off; the next addValue
     * recomputes deviceRefresh from the device sets before addChart reads it.
     */
    public void setStart(boolean start) {
        startRecord = start;
        deviceRefresh = true;
    }
}
