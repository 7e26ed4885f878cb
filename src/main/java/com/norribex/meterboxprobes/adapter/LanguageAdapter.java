/*
 * Lists language names as plain-text rows in a RecyclerView and reports each tap to an
 * OnItemClickListener with the row's position and the tapped view.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.listener.OnItemClickListener;

import java.util.ArrayList;

/** One row per language name; a tap reports its position. */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {

	private Context context;
	private ArrayList<String> languages;
	private OnItemClickListener listener;

	public LanguageAdapter(Context context, ArrayList<String> languages) {
		this.context = context;
		this.languages = languages;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_text, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		((TextView) holder.itemView).setText(languages.get(position));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// getAdapterPosition is read at tap time rather than captured at bind, so it
					// gives the row's current place.
					listener.onItemClick(holder.getAdapterPosition(), v);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// The list is held by reference and must not be null.
		return languages.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View itemView) {
			super(itemView);
		}
	}
}
