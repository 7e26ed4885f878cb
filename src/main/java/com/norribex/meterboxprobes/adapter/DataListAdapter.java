/*
 * Binds three parallel lists into RecyclerView rows: meter names, display values and HOLD flags.
 * Each update replaces all three with fresh copies and redraws the whole list, so there is no
 * per-row change tracking. The row count comes only from names and values, so the holds list never
 * adds rows. When showWood is on, the third column shows a wood or build label on every row
 * instead of depending on the hold flag.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Live list: one row per value with its meter name and a HOLD mark. The callers' lists are
 * cleared and refilled on every reading, so they are copied; lists of unequal length leave
 * blanks.
 */
public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.Holder> {

	private Context context;
	private final ArrayList<String> names = new ArrayList<>();
	private final ArrayList<String> shows = new ArrayList<>();
	private final ArrayList<Boolean> holds = new ArrayList<>();
	private boolean showWood;
	/**
	 * Defaults to true, so the label reads wood until the three-argument updateData sets it.
	 */
	private boolean distri = true;

	public DataListAdapter(Context context) {
		this.context = context;
	}

	/** The list of LeftFourContentView: each reading is marked with its material, wood when distri is set. */
	public void setShowWood(boolean showWood) {
		this.showWood = showWood;
	}

	public void updateData(ArrayList<String> names, ArrayList<String> shows) {
		// Passing null holds clears the earlier HOLD flags, so no row is marked held unless
		// showWood is on.
		updateHoldData(names, shows, null);
	}

	public void updateData(ArrayList<String> infos, ArrayList<String> wood, boolean distri) {
		// Stored before the copy so the notify inside updateHoldData redraws the labels with the
		// new choice.
		this.distri = distri;
		updateHoldData(infos, wood, null);
	}

	public void updateHoldData(ArrayList<String> names, ArrayList<String> shows, ArrayList<Boolean> holds) {
		copy(this.names, names);
		copy(this.shows, shows);
		copy(this.holds, holds);
		notifyDataSetChanged();
	}

	public void reset() {
		names.clear();
		shows.clear();
		holds.clear();
		notifyDataSetChanged();
	}

	private static <T> void copy(List<T> to, List<T> from) {
		to.clear();
		if (from != null) {
			to.addAll(from);
		}
	}

	/**
	 * Bounds-checked read that returns null past the end. With 2 names and 3 values, position 2
	 * gives a null name, which is bound as empty text.
	 */
	private static <T> T at(List<T> list, int i) {
		return i < list.size() ? list.get(i) : null;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_datalist, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		String name = at(names, position);
		String show = at(shows, position);
		holder.name.setText(name == null ? "" : name);
		holder.value.setText(show == null ? "" : show);
		if (showWood) {
			// With showWood on, the hold view carries the material label instead of the HOLD text.
			holder.hold.setText(distri ? R.string.mode_wood : R.string.mode_build);
		}
		// The view is visible when showWood is on or the flag at this position is exactly TRUE; a
		// null or missing flag counts as not held.
		holder.hold.setVisibility(showWood || Boolean.TRUE.equals(at(holds, position)) ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemCount() {
		// With 3 names and 5 values there are 5 rows, and rows 3 and 4 have blank names.
		return Math.max(names.size(), shows.size());
	}

	static class Holder extends RecyclerView.ViewHolder {
		TextView name, value, hold;

		Holder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.data_name);
			value = itemView.findViewById(R.id.data_value);
			hold = itemView.findViewById(R.id.data_hold);
		}
	}
}
