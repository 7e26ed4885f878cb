/*
 * Shows the REEP sample value held in the MeterBoxPorConfig singleton and lets the user change it.
 * onCreate puts the current value in a TextView, and tapping that view opens an action sheet. The
 * sheet offers the fixed values 1, 2, 3, 4, 5, 10, 15, 20, 30, 60, 90 and 120. Each choice writes
 * the number to the config and puts the same number in the label, so the two stay in step without
 * reading the value back. The left toolbar title closes the activity.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.view.ActionSheetDialog;

public class RateActivity extends BaseActivity implements View.OnClickListener {
	private TextView toolbartitle;
	private TextView toolbarLeftTitle;
	private Toolbar toolbar;
	
	/**
	 * Tappable label that both shows the current value and opens the picker.
	 */
	private TextView device_rate_value;
	/**
	 * Rebuilt on every tap of the label, so no selection state carries over between openings.
	 */
	private ActionSheetDialog actionSheetDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_layout);
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbartitle = (TextView)findViewById(R.id.toolbar_title);
		toolbarLeftTitle = (TextView) findViewById(R.id.toolbar_left_title);
		toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RateActivity.this.finish();
			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
		
		device_rate_value = (TextView)findViewById(R.id.device_rate_value);
        device_rate_value.setOnClickListener(this);
        // Prefixing with an empty string turns the config value into text for setText.
        device_rate_value.setText(""+MeterBoxPorConfig.getInstance().getREEPSample());
	}

	@Override
	public void onClick(View v) {
		// Only device_rate_value registers this activity as its listener, so the default branch
		// does nothing.
		switch(v.getId()) {
			case R.id.device_rate_value:
				showEditDialog();
				break;
			default:
				break;
		}
	}
	
	private void showEditDialog() {
		actionSheetDialog = new ActionSheetDialog(RateActivity.this).builder();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        // The first item has no listener, so choosing it changes nothing. It serves as the prompt
        // above the real options.
        actionSheetDialog.addSheetItem(getString(R.string.choose_rate), R.color.black, null)
        				 .addSheetItem(getString(R.string.rate_1), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// To add or change an option, keep the config value, the label
								// text and the string resource in agreement. Otherwise the label
								// would show a value different from the one stored.
								MeterBoxPorConfig.getInstance().setREEPSample(1);
								device_rate_value.setText("1");
							}
						})
						.addSheetItem(getString(R.string.rate_2), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(2);
								device_rate_value.setText("2");
							}
						})
						.addSheetItem(getString(R.string.rate_3), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(3);
								device_rate_value.setText("3");
							}
						})
						.addSheetItem(getString(R.string.rate_4), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(4);
								device_rate_value.setText("4");
							}
						})
						.addSheetItem(getString(R.string.rate_5), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(5);
								device_rate_value.setText("5");
							}
						})
						.addSheetItem(getString(R.string.rate_10), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// From this item on, the values jump in larger steps: 10, 15, 20,
								// 30, 60, 90 and 120.
								MeterBoxPorConfig.getInstance().setREEPSample(10);
								device_rate_value.setText("10");
							}
						})
						.addSheetItem(getString(R.string.rate_15), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(15);
								device_rate_value.setText("15");
							}
						})
						.addSheetItem(getString(R.string.rate_20), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(20);
								device_rate_value.setText("20");
							}
						})
						.addSheetItem(getString(R.string.rate_30), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(30);
								device_rate_value.setText("30");
							}
						})
						.addSheetItem(getString(R.string.rate_60), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(60);
								device_rate_value.setText("60");
							}
						})
						.addSheetItem(getString(R.string.rate_90), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(90);
								device_rate_value.setText("90");
							}
						})
						.addSheetItem(getString(R.string.rate_120), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								MeterBoxPorConfig.getInstance().setREEPSample(120);
								device_rate_value.setText("120");
							}
						});
		// The dismiss listener is empty, so closing the sheet without a choice leaves both the
		// config and the label as they were.
		actionSheetDialog.show();
		actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
	}

}
