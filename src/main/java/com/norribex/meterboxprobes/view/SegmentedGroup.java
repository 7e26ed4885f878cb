/*
 * Restyles the group's RadioButtons once, after inflation, giving each a checked/unchecked
 * background pair and a text colour of white when checked and the tint otherwise. Buttons added
 * later in code keep their own look.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cem.com.reedprobes.R;

/** A RadioGroup whose buttons are drawn as joined segments, the checked one filled. */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int tint = getResources().getColor(R.color.toolbar_bg);
		ColorStateList text = new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { Color.WHITE, tint });
		// Positions count every child, so a child that is not a RadioButton still takes a slot; if
		// it is first or last, no button gets that rounded end.
		int last = getChildCount() - 1;
		for (int i = 0; i <= last; i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				StateListDrawable background = new StateListDrawable();
				background.addState(new int[] { android.R.attr.state_checked }, segment(i, last, tint, tint));
				background.addState(new int[] {}, segment(i, last, Color.WHITE, tint));
				child.setBackground(background);
				((RadioButton) child).setTextColor(text);
			}
		}
	}

	/** Rounded on the outer side of the first and last segment only. */
	private GradientDrawable segment(int i, int last, int fill, int stroke) {
		float density = getResources().getDisplayMetrics().density;
		float r = 6 * density;
		float left = i == 0 ? r : 0, right = i == last ? r : 0;
		GradientDrawable d = new GradientDrawable();
		d.setColor(fill);
		d.setStroke((int) density, stroke);
		// Radii go in pairs clockwise from the top-left, so left sets top-left and bottom-left and
		// right sets the other two. With a single child, i is both 0 and last, so both sides are
		// rounded.
		d.setCornerRadii(new float[] { left, left, right, right, right, right, left, left });
		return d;
	}
}
