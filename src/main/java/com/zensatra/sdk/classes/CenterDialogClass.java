/*
 * Base for JavaScript bridge objects tied to a centered web-view dialog; it holds the activity,
 * the dialog to notify, and a shared Gson that subclasses use to parse page messages.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;

import com.google.gson.Gson;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.widget.CenterWebViewDialog;

public class CenterDialogClass {
    private static final String TAG = "CenterDialogClass";
    protected Activity mActivity;
    protected CenterWebViewDialog mDialog;
    Gson mGson;

    public CenterDialogClass(Activity activity){
        this.mActivity = activity;
        this.mGson = Utils.getGson();
    }
    public void setDialog(CenterWebViewDialog dialog) {
        mDialog = dialog;
    }
}
