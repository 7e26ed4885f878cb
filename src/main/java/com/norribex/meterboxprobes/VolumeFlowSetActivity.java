/*
 * Edits the size of a flow outlet and turns it into an area coefficient saved in the inherited
 * config. onCreate finds the views and wires one click listener and one check listener for the
 * whole screen. readConfig then restores the stored modes, unit and values, which fires those same
 * listeners. Typing a length or width runs isFlowValueTrue, which compares the whole number
 * against a limit for the current unitInex, and showFlow, which colours the field and shows or
 * hides OK; the red text colour is the over-limit state that is later read back for the other
 * field. OK calls saveConfig, which stores the raw fields and the computed coefficient, and then
 * closes the screen.
 */
package com.norribex.meterboxprobes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.norribex.meterboxprobes.view.SegmentedGroup;

/**
 * Serves as the click listener for the back arrow, unit icon, info icon, cancel and OK, and as the
 * check listener for all three segmented groups, telling sources apart only by view id.
 */
public class VolumeFlowSetActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /*********************************************************************view*************************************************/
    //标题栏
    private Toolbar toolbar;
    private TextView toolbartitle;
    private ImageView toolbarLeftView;
    //自由面积
    private ImageView free_area_info;
    //分段控制器
    private SegmentedGroup segmentedGroup, segmentedGroup2, segmentedGroup3;
    //单位
    private EditText unit_et, unit_et2;
    /**
     * Tapping it opens the unit action sheet; every unit choice writes both unit_tv and unit_tv2,
     * so length and width share one unit.
     */
    private ImageView unit_iv;
    private TextView unit_tv, unit_tv2;
    /**
     * Holds the free area as a whole-number percentage; saveConfig multiplies by it and divides by
     * 100, so 80 keeps 80% of the geometric area.
     */
    private EditText free_area_et;
    //取消/确定
    private TextView flow_cancel, flow_ok;
    //底部控制
    private LinearLayout unit_ll2;
    /*********************************************************************功能参数*************************************************/
    //选取计算方式
    private int flowModeOne, flowModeTwo, flowModeThree;
    //ActionSheetDialog
    private ActionSheetDialog actionSheetDialog;
    //单位选择
    private int unitInex;
    //是否选择自由面积，默认为转角
    private boolean corner = true;
    //长、宽、面积
    private String lengthStr, widthStr, areaStr;
    //单位转化系数，默认为cm
    private float coefficient = 0.01f;


    /**
     * initBarAndDrawer and initView look up the views that initListener then attaches to, so
     * swapping those calls would register listeners on null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volumeflow_layout);
        initBarAndDrawer();
        initView();
        initListener();
        // This must run after initListener. setText and check() here fire the watchers and
        // onCheckedChanged, which validate the restored values, set corner and flowModeTwo, and show
        // or hide the width row.
        readConfig();
    }

    /**
     * Looks up the content views; every view field here is null until this runs.
     */
    private void initView() {
        segmentedGroup = findViewById(R.id.volumeflow_radiogroup);
        segmentedGroup2 = findViewById(R.id.volumeflow_radiogroup2);
        segmentedGroup3 = findViewById(R.id.volumeflow_radiogroup3);
        unit_ll2 = findViewById(R.id.unit_ll2);
        unit_et = findViewById(R.id.unit_et);
        unit_et2 = findViewById(R.id.unit_et2);
        unit_iv = findViewById(R.id.unit_iv);
        unit_tv = findViewById(R.id.unit_tv);
        unit_tv2 = findViewById(R.id.unit_tv2);
        free_area_et = findViewById(R.id.free_area_et);
        free_area_info = findViewById(R.id.free_area_info);
        flow_cancel = findViewById(R.id.flow_cancel);
        flow_ok = findViewById(R.id.flow_ok);
    }

    /**
     * Registers this activity on the four clickable views and the three groups, then adds text
     * watchers: the length and width watchers copy their text into lengthStr and widthStr and
     * validate, while the area watcher only copies.
     */
    private void initListener() {
        unit_iv.setOnClickListener(this);
        free_area_info.setOnClickListener(this);
        flow_cancel.setOnClickListener(this);
        flow_ok.setOnClickListener(this);
        segmentedGroup.setOnCheckedChangeListener(this);
        segmentedGroup2.setOnCheckedChangeListener(this);
        segmentedGroup3.setOnCheckedChangeListener(this);
        unit_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the text first so checkAreaValue and saveConfig see the latest length
                // even when validation is skipped.
                lengthStr = s.toString();
                // Validation needs a length, plus a width in corner mode only. Example: corner
                // mode, length 50, width empty: OK is hidden and nothing is coloured.
                if (!TextUtils.isEmpty(lengthStr) && (!corner || !TextUtils.isEmpty(widthStr))) {
                    isFlowValueTrue(corner, unitInex, lengthStr, unit_et);
                } else {
                    // An empty required field hides OK without changing text colours, so a field
                    // already red stays red.
                    if (flow_ok.getVisibility() != View.INVISIBLE) {
                        flow_ok.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        unit_et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the length watcher, this needs both length and width non-empty in either
                // mode before it checks the width.
                widthStr = s.toString();
                if (lengthStr.length() != 0 && widthStr.length() != 0) {
                    isFlowValueTrue(corner, unitInex, widthStr, unit_et2);
                } else {
                    if (flow_ok.getVisibility() != View.INVISIBLE) {
                        flow_ok.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Only records the percentage; the area has no limit and never changes OK's visibility.
        free_area_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                areaStr = s.toString();
            }
        });
    }

    /**
     * Re-checks both sides against the current unit's limit after a unit change.
     */
    private void checkAreaValue() {
        // Skips when either side is empty, so with an empty width nothing is rechecked, even in
        // free-area mode. The two sides are checked in turn, and the second call's showFlow reads
        // the colour the first call left.
        if (!TextUtils.isEmpty(lengthStr) && !TextUtils.isEmpty(widthStr) ) {
            isFlowValueTrue(corner, unitInex, lengthStr, unit_et);
            isFlowValueTrue(corner, unitInex, widthStr, unit_et2);
        }
    }

    /**
     * 转角/自由面积判断监测值是否符合逻辑
     */
    private void isFlowValueTrue(boolean corner, int unitIndex, String valueStr, EditText editText) {
        // Each unit index has a limit of about one metre through its coefficient: 1000 mm, 100 cm,
        // 1 m, 39 in (0.9906 m) and 3 ft (0.9144 m). The comparison is '>', so the limit itself
        // passes; an index outside 0 to 4 matches no case and leaves the field and OK unchanged.
        switch (unitIndex) {
            case 0:
                showFlow(Integer.parseInt(valueStr) > 1000, editText);
                break;
            case 1:
                // Example: with cm (index 1), 120 gives 120 > 100, so the field turns red and OK
                // hides; 100 stays black.
                showFlow(Integer.parseInt(valueStr) > 100, editText);
                break;
            case 2:
                showFlow(Integer.parseInt(valueStr) > 1, editText);
                break;
            case 3:
                showFlow(Integer.parseInt(valueStr) > 39, editText);
                break;
            case 4:
                showFlow(Integer.parseInt(valueStr) > 3, editText);
                break;
        }
    }

    /**
     * A value over the limit turns the field red and hides OK, otherwise the field turns black and
     * OK shows, unless the other size is still red and used (the width only in corner mode).
     */
    private void showFlow(boolean overLimit, EditText editText) {
        // Hides OK at once, since one over-limit field is enough to block saving.
        if (overLimit) {
            if (flow_ok.getVisibility() != View.INVISIBLE) {
                flow_ok.setVisibility(View.INVISIBLE);
            }
            editText.setTextColor(getResources().getColor(R.color.actionsheet_red));

        } else {
            // Picks the opposite size field; any editText other than unit_et is treated as the
            // length's partner, the width.
            EditText other = editText == unit_et ? unit_et2 : unit_et;
            // Text colour is the only record of an earlier over-limit result, so this reads it
            // back instead of parsing the other field again.
            boolean otherOver = other.getCurrentTextColor() == getResources().getColor(R.color.actionsheet_red);
            // Example in corner mode: length 120 cm is red, then width 50 cm passes; otherOver and
            // corner are both true, so OK stays hidden. In free-area mode a red width does not
            // block OK when the length passes, but a red length still blocks it when the width
            // passes.
            if (flow_ok.getVisibility() != View.VISIBLE && !(otherOver && (corner || other == unit_et))) {
                flow_ok.setVisibility(View.VISIBLE);
            }
            editText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Puts the Toolbar in place of the action bar and shows the title in the toolbar_title view;
     * the built-in title is cleared so it does not appear twice.
     */
    private void initBarAndDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbartitle = findViewById(R.id.toolbar_title);
        toolbarLeftView = findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);
        toolbartitle.setText(R.string.flow_outlet);
        //用Toolbar作为ActionBar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
    }

    @Override
    public void onClick(View view) {
        // The back arrow and cancel both close without saving; only OK writes the config, and OK
        // can only be tapped while showFlow or the watchers leave it visible.
        switch (view.getId()) {
            case R.id.toolbar_left_view:
                finish();
                break;
            case R.id.unit_iv:
                // Builds a new sheet on each tap. Each unit item updates both labels, the
                // coefficient read by saveConfig and the unitInex read by isFlowValueTrue, then
                // rechecks the entered sizes against the new limit.
                actionSheetDialog = new ActionSheetDialog(this)
                        .builder()
                        .setCancelText(R.string.close)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem(getString(R.string.sheet_dialog_select_unit), R.color.black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    // This first item only shows a prompt; tapping it does
                                    // nothing.
                                    @Override
                                    public void onClick(int which) {

                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_mm), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        unit_tv.setText(R.string.sheet_dialog_mm);
                                        unit_tv2.setText(R.string.sheet_dialog_mm);
                                        coefficient = 0.001f;
                                        unitInex = 0;
                                        checkAreaValue();
                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_cm), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        unit_tv.setText(R.string.sheet_dialog_cm);
                                        unit_tv2.setText(R.string.sheet_dialog_cm);
                                        coefficient = 0.01f;
                                        unitInex = 1;
                                        checkAreaValue();
                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_in), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        unit_tv.setText(R.string.sheet_dialog_in);
                                        unit_tv2.setText(R.string.sheet_dialog_in);
                                        coefficient = 0.0254f;
                                        // Index 3 follows the numbering shared with readConfig and
                                        // isFlowValueTrue, where 2 is metres.
                                        unitInex = 3;
                                        checkAreaValue();
                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_ft), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        unit_tv.setText(R.string.sheet_dialog_ft);
                                        unit_tv2.setText(R.string.sheet_dialog_ft);
                                        coefficient = 0.3048f;
                                        unitInex = 4;
                                        checkAreaValue();
                                    }
                                });
                actionSheetDialog.show();
                break;
            case R.id.free_area_info:
                showFreeArea();
                break;
            case R.id.flow_cancel:
                finish();
                break;
            case R.id.flow_ok:
                saveConfig();
                finish();
                break;
        }
    }

    /**
     * 显示自由面积界面
     */
    private void showFreeArea() {
        // Opens FreeAreaInfoActivity on top of this screen without finishing it, so the entries
        // here remain.
        Intent intent = new Intent();
        intent.setClass(this, FreeAreaInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 保存配置信息
     */
    private void saveConfig() {
        // Stores each field as an int, with 0 for an empty field, then the three modes and the
        // unit index.
        if (!TextUtils.isEmpty(lengthStr)) {
            config.setFlow_length(Integer.parseInt(lengthStr));
        } else {
            config.setFlow_length(0);
        }
        if (!TextUtils.isEmpty(widthStr)) {
            config.setFlow_width(Integer.parseInt(widthStr));
        } else {
            config.setFlow_width(0);
        }
        if (!TextUtils.isEmpty(areaStr)) {
            config.setFlow_area(Integer.parseInt(areaStr));
        } else {
            config.setFlow_area(0);
        }
        config.setFlow_mode_one(flowModeOne);
        config.setFlow_mode_two(flowModeTwo);
        config.setFlow_mode_three(flowModeThree);
        config.setFlow_unit_index(unitInex);

        // Computes the effective open area in square metres from the sizes, the unit coefficient
        // and the free-area percentage; it stays 0 when a needed field is empty.
        float calculate = 0;
        if (flowModeTwo == 0) {
            // Corner mode multiplies length by width. Example in cm: 50 and 40 with 80% give 0.5 ×
            // 0.4 × 80 / 100 = 0.16.
            if (!TextUtils.isEmpty(lengthStr) && !TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(areaStr)) {
                calculate = Float.parseFloat(lengthStr) * coefficient
                        * Float.parseFloat(widthStr) * coefficient
                        * Integer.parseInt(areaStr) / 100;
            }
        } else {
            // The other mode ignores the width and uses the length squared times 3.14. Example in
            // cm: length 50 with 80% gives 0.5 × 3.14 × 0.5 = 0.785, then × 80 / 100 ≈ 0.628.
            if (!TextUtils.isEmpty(lengthStr) && !TextUtils.isEmpty(areaStr)) {
                calculate = (float) (Float.parseFloat(lengthStr) * 3.14 * coefficient
                        * Float.parseFloat(lengthStr) * coefficient)
                        * Integer.parseInt(areaStr) / 100;
            }
        }
        config.setCoefficient(calculate);//矩形面积   圆面积
    }


    /**
     * 配置信息回填
     */
    private void readConfig() {
        // Loads the stored modes, unit index and sizes into the fields first, so the listeners
        // fired by the later check and setText calls already see the stored unitInex.
        flowModeOne = config.getFlow_mode_one();
        flowModeTwo = config.getFlow_mode_two();
        flowModeThree = config.getFlow_mode_three();
        unitInex = config.getFlow_unit_index();
        // A stored 0, which saveConfig writes for an empty field, comes back as the text 0 rather
        // than an empty field.
        lengthStr = String.valueOf(config.getFlow_length());
        widthStr = String.valueOf(config.getFlow_width());
        areaStr = String.valueOf(config.getFlow_area());
        // A stored value other than 0 or 1 checks no button and leaves the group as the layout set
        // it.
        switch (flowModeOne) {
            case 0:
                segmentedGroup.check(R.id.top_radio_one);
                break;
            case 1:
                segmentedGroup.check(R.id.top_radio_two);
                break;
        }
        switch (flowModeTwo) {
            case 0:
                segmentedGroup2.check(R.id.top_radio_one1);
                break;
            case 1:
                segmentedGroup2.check(R.id.top_radio_two1);
                break;
        }
        switch (flowModeThree) {
            case 0:
                segmentedGroup3.check(R.id.top_radio_one2);
                break;
            case 1:
                segmentedGroup3.check(R.id.top_radio_two2);
                break;
        }
        //数值回填
        unit_et.setText(config.getFlow_length() + "");
        // These setText calls fire the watchers, which validate the restored sizes with the stored
        // unit index. The labels and coefficient are only set below; that order works because
        // validation reads unitInex and only saveConfig reads the coefficient.
        unit_et2.setText(config.getFlow_width() + "");
        free_area_et.setText(config.getFlow_area() + "");
        // Moves each cursor to the end of the restored text.
        unit_et.setSelection(unit_et.getText().length());
        unit_et2.setSelection(unit_et2.getText().length());
        free_area_et.setSelection(free_area_et.getText().length());
        // Sets the labels and coefficient for the stored unit; index 2 is metres with a
        // coefficient of 1.
        switch (unitInex) {
            case 0:
                unit_tv.setText(R.string.sheet_dialog_mm);
                unit_tv2.setText(R.string.sheet_dialog_mm);
                coefficient = 0.001f;
                break;
            case 1:
                unit_tv.setText(R.string.sheet_dialog_cm);
                unit_tv2.setText(R.string.sheet_dialog_cm);
                coefficient = 0.01f;
                break;
            case 2:
                unit_tv.setText(R.string.sheet_dialog_m);
                unit_tv2.setText(R.string.sheet_dialog_m);
                coefficient = 1;
                break;
            case 3:
                unit_tv.setText(R.string.sheet_dialog_in);
                unit_tv2.setText(R.string.sheet_dialog_in);
                coefficient = 0.0254f;
                break;
            case 4:
                unit_tv.setText(R.string.sheet_dialog_ft);
                unit_tv2.setText(R.string.sheet_dialog_ft);
                coefficient = 0.3048f;
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tells the three groups apart by button id alone, so each button id must be unique across
        // the groups. Only the second group changes behaviour: it sets corner, which the watchers
        // and showFlow read, together with flowModeTwo, which saveConfig reads.
        switch (checkedId) {
            case R.id.top_radio_one:
                flowModeOne = 0;
                break;
            case R.id.top_radio_two:
                flowModeOne = 1;
                break;
            case R.id.top_radio_one1:
                if (unit_ll2.getVisibility() != View.VISIBLE) {
                    unit_ll2.setVisibility(View.VISIBLE);
                }
                this.corner = true;
                flowModeTwo = 0;
                break;
            case R.id.top_radio_two1:
                // INVISIBLE hides the width row but keeps its space, so the layout does not shift;
                // widthStr keeps its value and is still saved.
                if (unit_ll2.getVisibility() != View.INVISIBLE) {
                    unit_ll2.setVisibility(View.INVISIBLE);
                }
                this.corner = false;
                flowModeTwo = 1;
                break;
            case R.id.top_radio_one2:
                flowModeThree = 0;
                break;
            case R.id.top_radio_two2:
                flowModeThree = 1;
                break;
        }
    }
}
