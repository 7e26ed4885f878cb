/*
 * ListView adapter over a fixed String array, giving one item_text row per entry with the item id
 * equal to its position. The fields are protected so LeftViewAdapter can reuse them with another
 * layout.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cem.com.reedprobes.R;

/** Right menu: a row per entry; clicks are the ListView's. */
public class RightViewAdapter extends BaseAdapter {

	protected Context context;
	protected String[] items;

	public RightViewAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_text, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_text)).setText(items[position]);
		return convertView;
	}
}
