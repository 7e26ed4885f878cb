// Stand-in for LoadingDialog's SimpleLoadingDialog (the library is not served): a spinner with a text, closing at once or after a delay.
package com.lwj.widget.loadingdialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleLoadingDialog extends LoadingDialog {
    private final TextView mText;

    public SimpleLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setPadding(pad, 0, 0, 0);
        layout.addView(mText);
        setContentView(layout);
        setCancelable(false);
    }

    public void showFirst(String text) {
        mText.setText(text);
        show();
    }

    /** Dismisses the dialog after delayMillis, then calls callback.onEnd. */
    public void dismissDelay(long delayMillis, final DismissDelayEndCallback callback) {
        mText.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (callback != null) {
                    callback.onEnd(SimpleLoadingDialog.this);
                }
            }
        }, delayMillis);
    }
}
