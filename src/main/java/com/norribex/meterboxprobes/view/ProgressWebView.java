/*
 * Adds a thin horizontal progress bar and a replaceable error view to a JavaScript-enabled
 * WebView. The chrome client shows the bar and updates it while a page loads, then hides it at
 * completion. onScrollChanged keeps the bar pinned to the visible top edge. The page client sets
 * an error flag when a load fails and swaps an inflated error view into the parent RelativeLayout.
 * A later load that finishes without an error removes that view again.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cem.com.reedprobes.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;
    /**
     * Cleared by onReceivedError and set back to true at the end of every onPageFinished, so it
     * only describes the most recent load.
     */
    private boolean isSuccess = true;
    /**
     * True while the error view sits in the parent; it stops showErrorPage from adding a second
     * copy and tells onPageFinished whether there is anything to remove.
     */
    private boolean isErrorExist = false;
    private Context context;
    private View mErrorView;
    private ProgressWebView.ProgressCallBack progressCallback;

    private void init() {

        progressbar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // Width fills the view, height is 20 pixels, placed at (0,0); onScrollChanged moves this
        // position later.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 20, 0, 0));

        addView(progressbar);

    }

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webTextViewStyle);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stored before init() because init builds the progress bar with this context.
        this.context = context;
        init();
        setWebViewClient(new MyWebViewClient());
        setWebChromeClient(new WebChromeClient());
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any other value, e.g. 45, makes it visible again and sets
            // it to 45, so each new load brings the bar back.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isSuccess = false;
            if (!isErrorExist) {
                showErrorPage();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A load that finished with no error removes a previously shown error view; isSuccess
            // is reset only after this check so the next load starts clean.
            if (isSuccess) {
                if (isErrorExist) {
                    hideErrorPage();
                }
            }
            isSuccess = true;
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar's position follows the scroll offsets l and t, keeping it at the top-left of the
        // visible area instead of scrolling away with the content; the cast holds because init
        // gave it AbsoluteLayout params.
        LayoutParams lp = (LayoutParams) progressbar
                .getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);

        super.onScrollChanged(l, t, oldl, oldt);
    }

    protected void showErrorPage() {
        // The parent must be a RelativeLayout or the cast throws; the error view is inserted at
        // child index 0 and fills the parent.
        RelativeLayout webParentView = (RelativeLayout) this.getParent();
        initErrorPage();
        webParentView.addView(mErrorView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        isErrorExist = true;
    }

    protected void hideErrorPage() {
        RelativeLayout webParentView = (RelativeLayout) this.getParent();
        // Removes whatever child is at index 0, relying on showErrorPage having put the error view
        // there and nothing having been inserted before it since.
        webParentView.removeViewAt(0);
        isErrorExist = false;
    }

    protected void initErrorPage() {
        // Inflated once and reused for later errors; tapping the error area reloads, and a
        // successful reload lets onPageFinished hide the view again.
        if (mErrorView == null) {
            mErrorView = View.inflate(context, R.layout.webview_error_layout, null);
            RelativeLayout errorlayout = (RelativeLayout) mErrorView.findViewById(R.id.id_net_error);
            errorlayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });


        }

    }

    public void setProgressCallback(ProgressCallBack c) {
        progressCallback = c;
    }

    /**
     * 加载进度回调
     */
    public interface ProgressCallBack {
        public void onProgressChanged(int progress);
    }
}
