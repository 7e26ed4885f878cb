// Stand-in for LoadingDialog's base class (the LoadingDialog library is not served): a Dialog and the callback for a delayed dismiss.
package com.lwj.widget.loadingdialog;

import android.app.Dialog;
import android.content.Context;

public abstract class LoadingDialog extends Dialog {

    public interface DismissDelayEndCallback {
        void onEnd(LoadingDialog dialog);
    }

    public LoadingDialog(Context context) {
        super(context);
    }
}
