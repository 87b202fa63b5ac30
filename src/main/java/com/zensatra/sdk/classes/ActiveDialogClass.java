/*
 * Links a popup web page to native actions. The page calls redirect with a URL-encoded JSON
 * message, and on the UI thread the handler maps its status code to an action, then closes the
 * popup dialog it finds by tag. getInstance keeps one shared instance and replaces it when a
 * different activity asks. The dialog given to setDialog is stored, but redirect finds the dialog
 * through the fragment manager instead.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.entity.ActiveEntity;
import com.zensatra.sdk.manager.PopupManager;

import java.net.URLDecoder;

public class ActiveDialogClass {
    private static String TAG = "ActiveDialogClass";
    private static ActiveDialogClass mInstance;
    private final Activity mActivity;
    private BaseDialogFragment mDialogFragment;

    public ActiveDialogClass(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns the cached instance only if it was built for the same activity object; otherwise a
     * new instance replaces it.
     */
    public static synchronized ActiveDialogClass getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity)
            mInstance = new ActiveDialogClass(activity);
        return mInstance;
    }

    public void setDialog(BaseDialogFragment fragment) {
        mDialogFragment = fragment;
    }

    /**
     * JavaScript bridge calls arrive off the UI thread, so the work is posted with runOnUiThread
     * before starting activities or dismissing dialogs.
     */
    @android.webkit.JavascriptInterface
    public void redirect(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String decodeData = URLDecoder.decode(data);
                ActiveEntity activeEntity = JsonHelper.json2bean(decodeData, ActiveEntity.class);
                ActiveEntity.DataBean dataBean = activeEntity.getData();
                //其他状态码及501-仅关闭弹窗
                //502-打开悬浮窗，503-打开链接，504-跳转其他应用
                String statusCode = activeEntity.getStatusCode();
                // Maps the status codes to local cases. 501 becomes 0, and any other code stays
                // -1; neither matches a case below, so only the dialog is closed. For example,
                // "503" becomes 2 and opens the URL.
                int status = -1;
                switch (statusCode) {
                    case "501":
                        status = 0;
                        break;
                    case "502":
                        status = 1;
                        break;
                    case "503":
                        status = 2;
                        break;
                    case "504":
                        status = 3;
                        break;
                }
                switch (status) {
                    case 3:
                        Utils.startPackageName(mActivity, dataBean.getApk());
                        break;
                    case 1:
                        JZCore.getInstance().openFloatView(dataBean.getTap_name());
                        break;
                    case 2:
                        //跳转H5
                        Uri uri = Uri.parse(dataBean.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(intent);
                        break;
                }
                //关闭当前弹窗
                Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(PopupManager.POPUP_DIALOG_MARK);
                if (null != fragment) {
                    ((DialogFragment) fragment).dismiss();
                    JLog.d(TAG, "callback url decode " + decodeData + ">>>>>>>>mDialogFragment:" + fragment.getTag());
                }
            }
        });
    }
}
