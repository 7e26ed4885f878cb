/*
 * Lets the user pick an app language from a list and records the choice. initView builds a
 * RecyclerView from the languageArray string resource. Tapping a row saves the matching code from
 * locals through Store, posts a refresh event on the default EventBus and shows a loading dialog
 * for two seconds. onPause drops the dialog, so the tap handler recreates it when needed.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.ProbesApplication;
import com.norribex.meterboxprobes.adapter.LanguageAdapter;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.listener.OnItemClickListener;
import com.lwj.widget.loadingdialog.LoadingDialog;
import com.lwj.widget.loadingdialog.SimpleLoadingDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
	private TextView toolbartitle;
	private TextView toolbarLeftTitle;
	private Toolbar toolbar;

	private RecyclerView mRecy;
	private LanguageAdapter mAdapter;
	private String[] languages;
	/**
	 * Indexed by the tapped row position, so row order in languageArray must match this array. For
	 * example, row 1 stores "fr-rFR", which Store.getLocale maps to Locale.FRANCE; "en" falls
	 * through to English.
	 */
	final String[] locals = new String[] { "en","fr-rFR"};
	private SimpleLoadingDialog mSimpleLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_layout);
		initView();
	}

	private void initView() {
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbartitle = (TextView)findViewById(R.id.toolbar_title);
		toolbarLeftTitle = (TextView) findViewById(R.id.toolbar_left_title);
		toolbarLeftTitle.setOnClickListener(this);
		setSupportActionBar(toolbar);
		// Clears the default action bar title so only the layout's own toolbar views show text.
		getSupportActionBar().setTitle(null);

		mSimpleLoadingDialog = new SimpleLoadingDialog(this);

		languages = getResources().getStringArray(R.array.languageArray);
		// The resource array is copied into an ArrayList because that is the type LanguageAdapter
		// is constructed with.
		ArrayList<String> datas = new ArrayList<>();
		for (String value : languages) {
			datas.add(value);
		}
		mRecy = (RecyclerView)findViewById(R.id.language_recy);
		mAdapter = new LanguageAdapter(this, datas);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRecy.setLayoutManager(manager);
		mRecy.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				// Saved against the application context so the preference does not depend on this
				// activity. The locale is only applied where Store.changeAppLanguage runs, which
				// this class never calls.
				Store.setLanguageLocal(ProbesApplication.getContext(),locals[position]);
				// The plain string event is for subscribers elsewhere to reapply the new language.
				EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");

				// The field is null after onPause, so a tap after returning to the screen builds a
				// fresh dialog.
				if(mSimpleLoadingDialog == null) {
					mSimpleLoadingDialog = new SimpleLoadingDialog(LanguageActivity.this);
				}
				mSimpleLoadingDialog.showFirst(getString(R.string.loading));
				// The callback closes the dialog 2000 ms after it is shown.
				mSimpleLoadingDialog.dismissDelay(2000, new LoadingDialog.DismissDelayEndCallback() {
					@Override
					public void onEnd(LoadingDialog dialog) {
						dialog.dismiss();
					}
				});
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mSimpleLoadingDialog != null && mSimpleLoadingDialog.isShowing()) {
			mSimpleLoadingDialog.dismiss();
		}
		// Nulling the field forces the next tap to create a new dialog instead of reusing a
		// dismissed one.
		mSimpleLoadingDialog = null;
	}

	@Override
	public void onClick(View v) {
		// Only the left toolbar title registers this listener, so the back action is the only case
		// handled.
		switch (v.getId()) {
			case R.id.toolbar_left_title:
				onBackPressed();
				break;

			default:
				break;
		}
	}
}
