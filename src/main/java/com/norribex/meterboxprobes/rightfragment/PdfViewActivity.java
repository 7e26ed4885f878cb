/*
 * Shows a help PDF from the app's assets, choosing the file by the language code that Store has
 * saved. onCreate wires the toolbar and finds the PDFView. The document itself is loaded in
 * onResume, so a language changed while this screen was in the background takes effect on return.
 * Page changes update the title; load and page errors are only logged.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

public class PdfViewActivity extends BaseActivity {
	/**
	 * loadPdf reassigns this before every load, so the initial value is never handed to the
	 * viewer.
	 */
	public String SAMPLE_FILE = "Help.pdf";
	private static final String TAG = "PdfViewActivity.class.getSimpleName()";
	
	private TextView toolbartitle;
	private TextView toolbarLeftTitle;
	private Toolbar toolbar;
	
	private PDFView pdfView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfview_layout);
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbartitle = (TextView)findViewById(R.id.toolbar_title);
		toolbarLeftTitle = (TextView) findViewById(R.id.toolbar_left_title);
		toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PdfViewActivity.this.finish();
			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
		
		pdfView =  (PDFView) findViewById(R.id.pdfView);
	}

	private void loadPdf() {
		// Only the exact code "zh_rCN" selects the Chinese file. Any other stored value, including
		// the empty default, loads the English one.
		if(Store.getLanguageLocal(this).equals("zh_rCN")){
			SAMPLE_FILE = "Help_zh.pdf";
		}else{
			SAMPLE_FILE = "Help_en.pdf";
		}
		
		pdfView.fromAsset(SAMPLE_FILE)
			.defaultPage(0)
			.onPageChange(new OnPageChangeListener() {
				@Override
				public void onPageChanged(int page, int pageCount) {
					// page is zero-based, so 1 is added. The first of 12 pages reads "Help_en.pdf
					// 1 /12".
					setTitle(String.format("%s %s /%s", SAMPLE_FILE, page + 1, pageCount));
				}
			})
			.enableAnnotationRendering(true)
			.swipeHorizontal(false)
			.spacing(10)
			.onError(new OnErrorListener() {
				@Override
				public void onError(Throwable t) {
					// A missing or unreadable asset is only logged; the user sees no message.
					Log.e(TAG, "onError: Cannot load " + SAMPLE_FILE, t);
				}
			})
			.onPageError(new OnPageErrorListener() {
				@Override
				public void onPageError(int page, Throwable t) {
					Log.e(TAG, "onPageError: Cannot load page" + page);
				}
			})
			.load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also resets the view to page 0 each time the activity comes
		// back.
		loadPdf();
	}

}
