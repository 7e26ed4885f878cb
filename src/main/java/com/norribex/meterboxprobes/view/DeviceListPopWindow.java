package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cem.com.reedprobes.R;

import java.util.ArrayList;

/**
 * Drop-down of the connected meters. It works on the caller's name and MAC lists (kept in step);
 * new meters go on top, so the caller's last row (close) stays last.
 */
public class DeviceListPopWindow extends PopupWindow {

	private Context context;
	private ListView listView;
	private ArrayList<String> names;
	private ArrayList<String> macs;
	private ArrayAdapter<String> adapter;
	private OnItemSelectListner listener;

	public DeviceListPopWindow(Context context) {
		super(context);
		this.context = context;
		listView = new ListView(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.returnItem(position, view);
				}
			}
		});
		setContentView(listView);
		setWidth((int) (240 * context.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setDeviceList(ArrayList<String> names, ArrayList<String> macs) {
		this.names = names;
		this.macs = macs;
		adapter = new ArrayAdapter<>(context, R.layout.item_text, R.id.item_text, names);
		listView.setAdapter(adapter);
	}

	public void updateDeviceList(String name, String mac) {
		names.add(0, name);
		macs.add(0, mac);
		notifyDataSetChanged();
	}

	/** Removes the row of that MAC (or, failing that, of that name) from both lists. */
	public void updateRemoveDevice(String name, String mac) {
		int i = macs.indexOf(mac);
		if (i < 0) {
			i = names.indexOf(name);
		}
		if (i >= 0) {
			names.remove(i);
			macs.remove(i);
			notifyDataSetChanged();
		}
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnItemSelectListner(OnItemSelectListner listener) {
		this.listener = listener;
	}

	public interface OnItemSelectListner {
		void returnItem(int index, View view);
	}
}
