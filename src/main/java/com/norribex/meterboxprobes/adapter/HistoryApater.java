/*
 * Shows saved recordings in a ListView, one row per record with its project name and creation
 * time. Edits the caller makes to that list appear after notifyDataSetChanged, and updateData
 * swaps in another list.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.bean.HistoryBean;

import java.util.ArrayList;

/**
 * Saved records: project name and creation time. Keeps the list it is given, since HistoryActivity
 * removes from that list and then notifies.
 */
public class HistoryApater extends BaseAdapter {

	private Context context;
	private ArrayList<HistoryBean> list;

	public HistoryApater(Context context, ArrayList<HistoryBean> list) {
		this.context = context;
		this.list = list;
	}

	public void updateData(ArrayList<HistoryBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so with a count of 0 getItem and getView are never asked
		// for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public HistoryBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled view; both texts are set on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
		}
		HistoryBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.history_name)).setText(bean.getProjectName());
		((TextView) convertView.findViewById(R.id.history_time)).setText(bean.getCreateTime());
		return convertView;
	}
}
