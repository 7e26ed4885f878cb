/*
 * A vertical chip with a rounded, outlined background drawable that is kept as a field and
 * recoloured in place. setContent fixes the unit that every later updateValue appends, and the
 * three choose setters differ only in the fill colour they pass to paint.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cem.com.reedprobes.R;

/**
 * A chip above the chart: the meter's short name over its value and unit. Selected it is filled
 * in the colour of its chart series (1: left axis, 2: right axis).
 */
public class ChartValueView extends LinearLayout {

	private TextView keyText;
	private TextView valueText;
	private String unit = "";
	private boolean choose;
	private final GradientDrawable background = new GradientDrawable();

	public ChartValueView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// 8 dp in pixels, e.g. 16 on a density-2 screen, which gives an 8 px corner radius there.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		background.setCornerRadius(pad / 2f);
		background.setStroke(1, getResources().getColor(R.color.line));
		setBackground(background);
		keyText = new TextView(context);
		valueText = new TextView(context);
		addView(keyText);
		addView(valueText);
		paint(false, 0);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}

	public void setContent(String key, String value, String unit) {
		this.unit = unit;
		keyText.setText(key);
		updateValue(value);
	}

	public void updateValue(String value) {
		// With unit "℃" and value "23.5" the text reads "23.5 ℃"; an empty unit leaves a trailing
		// space, and setUnit alone does not refresh the shown text.
		valueText.setText(value + " " + unit);
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		paint(choose, R.color.toolbar_bg);
	}

	public void setChooseBagColor1(boolean choose) {
		paint(choose, R.color.actionsheet_red);
	}

	public void setChooseBagColor2(boolean choose) {
		paint(choose, R.color.black);
	}

	private void paint(boolean choose, int colorRes) {
		this.choose = choose;
		// Unselected is always white with black text, whatever colour was passed; selected is the
		// given colour with white text.
		background.setColor(choose ? getResources().getColor(colorRes) : Color.WHITE);
		int text = choose ? Color.WHITE : getResources().getColor(R.color.black);
		keyText.setTextColor(text);
		valueText.setTextColor(text);
	}
}
