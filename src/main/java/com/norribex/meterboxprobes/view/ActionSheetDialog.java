/*
 * The sheet's dialog and views exist only after builder(). addSheetItem appends rows to
 * sheet_items, and the cancel row and every item close the same dialog, so a dismiss listener set
 * through setOnDismissListener fires for either.
 */
package com.norribex.meterboxprobes.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cem.com.reedprobes.R;

/**
 * Builder-style bottom sheet around a Dialog. builder() must run before any setter. Items keep
 * the order they were added; a tap closes the sheet and reports the item's 1-based position among
 * all items, a heading included.
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout sheet_items;
	private TextView sheet_cancel;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		sheet_items = (LinearLayout) view.findViewById(R.id.sheet_items);
		sheet_cancel = (TextView) view.findViewById(R.id.sheet_cancel);
		sheet_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// BOTTOM gravity and a full-width, content-high window layout, set after setContentView,
		// pin the sheet to the bottom edge of the screen.
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog setCancelText(int resId) {
		sheet_cancel.setText(resId);
		return this;
	}

	/** colorRes is a colour resource; a null listener makes an item that only closes the sheet. */
	public ActionSheetDialog addSheetItem(String text, int colorRes, final OnSheetItemClickListener listener) {
		// which is the child count before adding, plus one, and is fixed when the row is made.
		// With two children already in sheet_items the new row reports 3, because every child of
		// sheet_items is counted, not only items.
		final int which = sheet_items.getChildCount() + 1;
		TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_text, sheet_items, false);
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(context.getResources().getColor(colorRes));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the listener runs, so a listener that opens another
				// dialog or screen does so over a closed sheet.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		sheet_items.addView(item);
		return this;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
