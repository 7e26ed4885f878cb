/*
 * Shows the details of one left-menu entry, chosen by the integer extra "leftmenumode" sent with
 * the launching intent. That integer is the index used for all five string-array resources, one
 * for each text view. onCreate reads the extra first and then calls initView, so the index is set
 * before any text is filled in. The close view ends the activity.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cem.com.reedprobes.R;

public class LeftMenuInfoActivity extends Activity {
	
	/**
	 * Index into each of the five string arrays. It is -1 when the launching intent has no
	 * "leftmenumode" extra.
	 */
	private int menutype = 0;
	private TextView menu_info1,menu_info2,menu_info4,menu_info6,menu_info5;
	private String[] leftArray,leftArray2,leftArray3,leftArray4,leftArray5;
	private LinearLayout select_ll,select_ll2;
	private ImageView select_1,select_2,select_3,select_4,select_5,select_6,select_7,select_8;
	private TextView close;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leftmenuinfo_layout);
		
		// A missing extra yields -1, which skips the text filling in initView. For example, a
		// value of 2 shows the third entry of every array.
		menutype = getIntent().getIntExtra("leftmenumode", -1);
		initView();
	}
	
	private void initView(){
		leftArray = this.getResources().getStringArray(R.array.leftArray);
		leftArray2 = this.getResources().getStringArray(R.array.leftArray2);
		leftArray3 = this.getResources().getStringArray(R.array.leftArray3);
		leftArray4 = this.getResources().getStringArray(R.array.leftArray4);
		leftArray5 = this.getResources().getStringArray(R.array.leftArray5);
		menu_info1 = (TextView) findViewById(R.id.menu_info1);
		menu_info2 = (TextView) findViewById(R.id.menu_info2);
		menu_info4 = (TextView) findViewById(R.id.menu_info4);
		menu_info6 = (TextView) findViewById(R.id.menu_info6);	
		menu_info5 = (TextView) findViewById(R.id.menu_info5);
		select_ll = (LinearLayout) findViewById(R.id.select_ll);
		select_ll2 = (LinearLayout) findViewById(R.id.select_ll2);
		// GONE removes both selection rows from the layout, so they take no space on this screen.
		select_ll.setVisibility(View.GONE);
		select_ll2.setVisibility(View.GONE);
		select_1 = (ImageView) findViewById(R.id.select_1);
		select_2 = (ImageView) findViewById(R.id.select_2);
		select_3 = (ImageView) findViewById(R.id.select_3);
		select_4 = (ImageView) findViewById(R.id.select_4);
		select_5 = (ImageView) findViewById(R.id.select_5);
		select_6 = (ImageView) findViewById(R.id.select_6);
		select_7 = (ImageView) findViewById(R.id.select_7);
		select_8 = (ImageView) findViewById(R.id.select_8);
	
		// Fake bold thickens the strokes of the title text through its paint.
		menu_info1.getPaint().setFakeBoldText(true);
		
		// Any non-negative index must be smaller than the length of every array, or the lookups
		// throw ArrayIndexOutOfBoundsException. Negative values leave the layout's own text
		// unchanged.
		if(menutype >= 0){
			menu_info1.setText(leftArray[menutype]);
			menu_info2.setText(leftArray2[menutype]);
			menu_info4.setText(leftArray3[menutype]);
			menu_info6.setText(leftArray4[menutype]);
			menu_info5.setText(leftArray5[menutype]);
		}

		close = (TextView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing only finishes this activity.
				finish();
			}
		});
	}
	
}
