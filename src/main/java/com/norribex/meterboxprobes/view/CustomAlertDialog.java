/*
 * Wraps a Dialog whose views come from view_alertdialog. The constructor only fetches the default
 * display, builder() inflates and sizes the card, and the setters then work on those views, so
 * each setter needs builder() first. The edit box is read back through getResult or watched
 * through getEditResult.
 */
package com.norribex.meterboxprobes.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cem.com.reedprobes.R;

/**
 * Builder-style alert: a message, an optional edit box (shown by setEditText) and two buttons.
 * builder() must run before any setter. A button runs its listener, then closes the dialog.
 */
public class CustomAlertDialog {

	private TextView txt_msg;
	private TextView btn_neg;
	private TextView btn_pos;
	private EditText edittxt_result;
	private LinearLayout lLayout_bg;
	private Display display;
	private Dialog dialog;
	private Context context;

	public CustomAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	@SuppressWarnings("deprecation")
	public CustomAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		edittxt_result = (EditText) view.findViewById(R.id.edittxt_result);
		btn_neg = (TextView) view.findViewById(R.id.btn_neg);
		btn_pos = (TextView) view.findViewById(R.id.btn_pos);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The card is 85% of the display width and as tall as its content; for example, a 1080 px
		// wide screen gives 918 px. The width is taken once, when builder() runs.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
				.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CustomAlertDialog setMsg(int resId) {
		txt_msg.setText(resId);
		return this;
	}

	public CustomAlertDialog setBackground(Drawable drawable) {
		lLayout_bg.setBackground(drawable);
		return this;
	}

	public CustomAlertDialog setButtonColor(int color) {
		btn_neg.setTextColor(color);
		btn_pos.setTextColor(color);
		return this;
	}

	public CustomAlertDialog setEditText(String edittxt) {
		edittxt_result.setVisibility(View.VISIBLE);
		edittxt_result.setText(edittxt);
		return this;
	}

	public CustomAlertDialog setEditMaxLength(int length) {
		// Replaces all filters on the box with this single length limit.
		edittxt_result.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		return this;
	}

	public CustomAlertDialog setEditKeyListener(String digits) {
		// Only the listed characters can be typed; "0123456789", for example, allows digits only.
		edittxt_result.setKeyListener(DigitsKeyListener.getInstance(digits));
		return this;
	}

	public String getResult() {
		return edittxt_result.getText().toString();
	}

	/**
	 * Adds the watcher to the edit box and returns the builder; the current text comes from
	 * getResult.
	 */
	public CustomAlertDialog getEditResult(TextWatcher watch) {
		edittxt_result.addTextChangedListener(watch);
		return this;
	}

	public CustomAlertDialog setNegativeButton(int resId, final View.OnClickListener listener) {
		return setButton(btn_neg, resId, listener);
	}

	public CustomAlertDialog setPositiveButton(int resId, final View.OnClickListener listener) {
		return setButton(btn_pos, resId, listener);
	}

	private CustomAlertDialog setButton(TextView button, int resId, final View.OnClickListener listener) {
		button.setText(resId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes, so it can still read getResult; a
				// null listener throws here and leaves the dialog open.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
