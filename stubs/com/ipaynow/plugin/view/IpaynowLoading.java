// Stand-in for the iPaynow billing SDK's loading view (not rebuilt): a plain ProgressDialog holder.
package com.ipaynow.plugin.view;

import android.app.ProgressDialog;
import android.content.Context;

public class IpaynowLoading {

    private final Context context;
    private ProgressDialog dialog;
    private String msg;

    public IpaynowLoading(Context context) {
        this.context = context;
    }

    public void setLoadingMsg(String msg) {
        this.msg = msg;
        if (dialog != null) {
            dialog.setMessage(msg);
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
