/*
 * Shows a list of name/value readings in a RecyclerView backed by a DataListAdapter that has
 * showWood turned on. Every constructor inflates the layout and wires the list, so addValue() and
 * reset() only pass data through to the adapter. getViewBitmap() captures the inflated content as
 * a bitmap that this view keeps and recycles on the next capture.
 */
package com.norribex.meterboxprobes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.DataListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint({"SimpleDateFormat", "NewApi"})
public class LeftFourContentView extends RelativeLayout {
	public static final SimpleDateFormat DAY_UI_MONTH_DAY_FORMAT = new SimpleDateFormat("HH:mm:ss");
	public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);
	private Context mContext;
	private RecyclerView datalist_listview;
	private View view;
	// The most recent snapshot, owned by this view and recycled at the start of the next
	// getViewBitmap() call.
	private Bitmap shareBitmap;
	private DataListAdapter adapter;

	public LeftFourContentView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public LeftFourContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public LeftFourContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added with MATCH_PARENT so it fills this layout;
		// loadList() must come after, because findViewById searches the added child.
		view = layoutInflater.inflate(R.layout.leftfour_contentview_layout, null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		loadList();
	}

	private void loadList(){
		datalist_listview = findViewById(R.id.datalist_listview);

		adapter = new DataListAdapter(mContext);
		adapter.setShowWood(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		datalist_listview.setLayoutManager(layoutManager);
		datalist_listview.setAdapter(adapter);
	}
	
	public void addValue(ArrayList<String> names, ArrayList<String> values, boolean wood){
		if(adapter != null){
			adapter.updateData(names, values, wood);
		}
	}
	
	public Bitmap getViewBitmap(){
		Bitmap bitmap;
		// Recycling the previous bitmap means a bitmap returned by an earlier call must not be
		// used after calling again.
		if (shareBitmap != null && !shareBitmap.isRecycled()){
			shareBitmap.recycle();
			shareBitmap = null;
		}
		
		if(view != null){
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = view.getDrawingCache();
			// Copied out of the drawing cache so the result stays valid after the cache is
			// disabled on the next line; returns null if the view was never inflated.
			shareBitmap = Bitmap.createBitmap(bitmap);
			view.setDrawingCacheEnabled(false);
		}
		return shareBitmap;
	}

	/**
	 * 取末尾字符
	 */
	private String getLastStr(String nameStr){
		// Returns the last three characters, e.g. "ABC1234" gives "234"; shorter strings come back
		// whole and null gives "".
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
	
	public void reset(){
		if(adapter != null){
			adapter.reset();
		}
	}
}
