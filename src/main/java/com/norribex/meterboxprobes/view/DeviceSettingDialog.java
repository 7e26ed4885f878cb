/*
 * Builds and shows a custom dialog made of a title, an editable text field, a switch, up to three
 * text buttons, a close icon and an optional embedded view. The order of calls matters: construct
 * it, call builder() to inflate the layout and create the Dialog, chain setters, then call show().
 * Every setter that touches a widget uses the fields builder() fills in, so it fails if called
 * before builder(). The setters record which optional parts were configured in flags, and show()
 * reads them to set visibility just before the dialog appears. isShowing() reports a flag that
 * only show() and dismiss() change.
 */
package com.norribex.meterboxprobes.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cem.com.reedprobes.R;

public class DeviceSettingDialog {

	private TextView txt_title;
	private TextView btn_neg;
	private TextView btn_pos;
	private TextView btn_set;
	private ImageView dialog_dismiss;
	private EditText edittxt_result;
	private Switch setting_switch;
	private LinearLayout lLayout_bg;
	private LinearLayout dialog_Group;
	/**
	 * Default display captured in the constructor; builder() reads its width to size the dialog
	 * background.
	 */
	private Display display;
	/**
	 * These flags are set by the setters and only take effect when show() runs setLayout().
	 */
	private boolean showTitle = false;
	private boolean showEditText = false;
	private boolean showLayout = false;
	private boolean showDialog = false;
	private Dialog dialog;
	private Context context;

	public DeviceSettingDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Must run once before any setter, because it inflates the layout, looks up every widget and
	 * creates the Dialog; calling it again replaces all widgets and drops earlier settings.
	 */
	@SuppressWarnings("deprecation")
	public DeviceSettingDialog builder() {
		// 获取Dialog布局文件
		View view = LayoutInflater.from(context).inflate(
				R.layout.device_settings_dialog_layout, null);

		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		dialog_dismiss = (ImageView) view.findViewById(R.id.dialog_dismiss);
		edittxt_result = (EditText) view.findViewById(R.id.edittxt_result);
		btn_neg = (TextView) view.findViewById(R.id.btn_neg);
		btn_pos = (TextView) view.findViewById(R.id.btn_pos);
		btn_set = (TextView) view.findViewById(R.id.btn_set);
		setting_switch = (Switch) view.findViewById(R.id.setting_switch);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
				.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}
	
	public DeviceSettingDialog setSwitchState(boolean state){
		setting_switch.setChecked(state);
		return this;
	}
	
	public boolean isSwitchCheck(){
		// Guarded so that it returns false instead of failing when builder() has not run yet.
		if(setting_switch != null){
			return setting_switch.isChecked();
		}else{
			return false;
		}
	}
	
	/**
	 * Registers a listener rather than reading state: every later check change is forwarded,
	 * including one caused by setSwitchState() that actually flips the switch.
	 */
	public DeviceSettingDialog getSwitchState(final CompoundButton.OnCheckedChangeListener listener){
		setting_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onCheckedChanged(buttonView, isChecked);
			}
		});
		return this;
	}

	public DeviceSettingDialog setTitle(String title) {
		showTitle = true;
		// An empty title falls back to "Title"; null is not equal to "" and goes straight to
		// setText.
		if ("".equals(title)) {
			txt_title.setText("Title");
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	public DeviceSettingDialog setEditText(String edittxt) {
		showEditText = true;
		// An empty string only sets the "FileName" hint and keeps any existing text; otherwise the
		// text is replaced.
		if ("".equals(edittxt)) {
			edittxt_result.setHint("FileName");
		} else {
			edittxt_result.setText(edittxt);
		}
		return this;
	}

	public DeviceSettingDialog setEditKeyListener(String listener) {
		// The key listener accepts only the characters in the given string, e.g. "0123456789."
		// allows a decimal point; an empty string restricts input to digits.
		if ("".equals(listener)) {
			edittxt_result.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		} else {
			edittxt_result.setKeyListener(DigitsKeyListener.getInstance(listener));
		}
		return this;
	}
	
	public String getResult(){
		// Reads the field's current text even when the field is not visible.
		return edittxt_result.getText().toString();
	}
	
	public DeviceSettingDialog getEditResult(final TextWatcher watch){
		// Only afterTextChanged is forwarded to the caller's watcher; the other two callbacks are
		// dropped. Each call adds another watcher.
		edittxt_result.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				watch.afterTextChanged(s);
			}
		});
		return this;
	}

	@SuppressWarnings("deprecation")
	public DeviceSettingDialog setBackground(Drawable drawable){
		lLayout_bg.setBackground(drawable);
		return this;
	}
	
	public DeviceSettingDialog setBackgroundAlpha(float alpha){
		lLayout_bg.setAlpha(alpha);
		return this;
	}
	
	public DeviceSettingDialog setView(View view) {
		showLayout = true;
		// A null view turns the embedded area off; a non-null view is appended to fill the group,
		// so repeated calls stack views.
		if (view == null) {
			showLayout = false;
		} else {
			dialog_Group.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		return this;
	}
	
	public DeviceSettingDialog setCancelable(boolean cancel){
		dialog.setCancelable(cancel);
		return this;
	}

	public DeviceSettingDialog setDisplayNextButton(String text, final View.OnClickListener listener) {
		// This button does not close the dialog; the caller's listener must call dismiss() if
		// needed.
		if ("".equals(text)) {
			btn_pos.setText("确定");
		} else {
			btn_pos.setText(text);
		}
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
		return this;
	}
	
	public DeviceSettingDialog setDismissButton(final View.OnClickListener listener){
		dialog_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs first and the dialog is dismissed afterwards, on every click.
				listener.onClick(v);
				dismiss();
			}
		});
		return this;
	}
	
	public DeviceSettingDialog setDisplayNextButton(int resId, final View.OnClickListener listener) {
		// -1 selects the default label; any other value is passed to setText(int) as a string
		// resource id.
		if (resId != -1) {
			btn_pos.setText(resId);
		} else {
			btn_pos.setText("确定");
		}
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
		return this;
	}
	
	public DeviceSettingDialog setButtonSize(int size){
		// Size is in dp and applies to the positive and negative buttons only, not the settings
		// button.
		btn_pos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		btn_neg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		return this;
	}
	
	public DeviceSettingDialog setDefaultDisplayButton(String text, final View.OnClickListener listener) {
		if ("".equals(text)) {
			btn_neg.setText("取消");
		} else {
			btn_neg.setText(text);
		}
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
		return this;
	}
	
	public DeviceSettingDialog setDefaultDisplayButton(int resId, final View.OnClickListener listener) {
		if (resId != -1) {
			btn_neg.setText(resId);
		} else {
			btn_neg.setText("取消");
		}
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
		return this;
	}
	
	public DeviceSettingDialog setSettingsButton(String text, final View.OnClickListener listener) {
		// An empty label falls back to "Settings"; each click runs the listener and then always
		// dismisses.
		if ("".equals(text)) {
			btn_set.setText("Settings");
		} else {
			btn_set.setText(text);
		}
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dismiss();
			}
		});
		return this;
	}
	
	public DeviceSettingDialog setSettingsButton(int resId, final String alarmValue,
			final View.OnClickListener listener) {
		// Unlike the String overload, -1 here selects the cancel label, not "Settings".
		if (resId != -1) {
			btn_set.setText(resId);
		} else {
			btn_set.setText("取消");
		}
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				// alarmValue is fixed when the listener is registered, so the dialog closes on
				// click only if that value was non-empty.
				if(!TextUtils.isEmpty(alarmValue)){
					dismiss();
				}
			}
		});
		return this;
	}
	
	public DeviceSettingDialog setButtonColor(int color){
		btn_neg.setTextColor(color);
		btn_pos.setTextColor(color);
		// Applies one text color to all three buttons.
		btn_set.setTextColor(color);
		return this;
	}
	
	private void setLayout() {
		// The title is always made visible, with the default "提示" when setTitle() was never
		// called.
		if (!showTitle) {
			txt_title.setText("提示");
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}
		
		// The edit field and embedded group are only ever made visible here, never hidden, so
		// unflagged parts keep whatever visibility they already have.
		if(showEditText){
			edittxt_result.setVisibility(View.VISIBLE);
		}
		
		if(showLayout){
			dialog_Group.setVisibility(View.VISIBLE);
		}
	}
	
	public void dismiss(){
		dialog.dismiss();
		// Cleared only through this method, so the flag stays true if the Dialog is closed any
		// other way.
		showDialog = false;
	}
	
	public void show() {
		// Visibility is applied before the dialog is displayed, so configured parts appear on the
		// first frame.
		setLayout();
		dialog.show();
		showDialog = true;
	}
	
	public boolean isShowing(){
		return showDialog;
	}
}
