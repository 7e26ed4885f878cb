/*
 * Reuses the right menu's items array and counting but inflates item_leftmenu, whose info icon
 * opens LeftMenuInfoActivity with the row position as the extra "leftmenumode".
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.leftfragment.LeftMenuInfoActivity;

/**
 * Left menu: a row per mode. The row's click is the ListView's; its info icon opens
 * LeftMenuInfoActivity for that mode.
 */
public class LeftViewAdapter extends RightViewAdapter {

	public LeftViewAdapter(Context context, String[] modes) {
		super(context, modes);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_leftmenu, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_text)).setText(items[position]);
		// Set again on every bind; the final position makes the icon open the mode of the row it
		// currently shows, so row 2 sends leftmenumode=2.
		convertView.findViewById(R.id.item_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, LeftMenuInfoActivity.class).putExtra("leftmenumode", position));
			}
		});
		return convertView;
	}
}
