/*
 * Bridge for a prompt web page shown in a center dialog. check reports the state of a check box as
 * a string constant. callback turns status codes into listener calls and dismisses the dialog only
 * for unrecognised codes. Every result except that default case goes through onSuccess, so the
 * string constants below tell the caller which case happened. getInstance builds the single
 * instance once and keeps the first activity.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.zensatra.common.log.JLog;

import java.net.URLDecoder;
import java.util.HashMap;

public class ToastClass extends CenterDialogClass {
    private static final String TAG = "ToastClass";
    private static ToastClass mInstance;

    public ToastClass(Activity activity) {
        super(activity);
    }

    /**
     * Unlike the activity-checking singletons, this keeps the first activity even if a later
     * caller passes a different one.
     */
    public static synchronized ToastClass getInstance(Activity activity) {
        if (mInstance == null)
            mInstance = new ToastClass(activity);
        return mInstance;
    }

    @android.webkit.JavascriptInterface
    public void check(final boolean check) {
        // A true check sends PRIVACY_NO_SHOW, which is "false", and false sends PRIVACY_SHOW,
        // which is "true", so the string is the inverse of the check value. Nothing is sent if no
        // listener is set.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JLog.d(TAG, "check: " + check);
                if (mDialog.getListener() == null) {
                    return;
                }

                if (check) {
                    mDialog.getListener().onSuccess(PRIVACY_NO_SHOW);
                } else {
                    mDialog.getListener().onSuccess(PRIVACY_SHOW);
                }
            }
        });
    }


    @android.webkit.JavascriptInterface
    public void callback(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG, "url decode " + urlDecode);
                HashMap<String, Object> map = mGson.fromJson(urlDecode, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                int statusCode = Integer.parseInt("" + map.get("statusCode"));
                final String data = "" + map.get("data");
                JLog.d(TAG, "" + map.get("statusCode"));
                // 200 passes the data text through, and 201 and 301 send the QUITE and CONFIRM
                // markers; none of these closes the dialog. Any other code cancels with an empty
                // string and dismisses.
                switch (statusCode) {
                    case 200://提示
                        if (mDialog.getListener() != null) {
                            mDialog.getListener().onSuccess(data);
                        }
                        break;
                    case 201:
                        if (mDialog.getListener() != null) {
                            mDialog.getListener().onSuccess(TOAST_DISSMISS_QUITE);
                        }
                        break;
                    case 301://确定
                        JLog.d(TAG, "callback confirm,dismiss dialog");
                        if (mDialog.getListener() != null) {
                            mDialog.getListener().onSuccess(TOAST_DISSMISS_CONFIRM);
                        }
                        break;
                    default:
                        if (mDialog.getListener() != null) {
                            mDialog.getListener().onCancel("");
                        }
                        mDialog.dismiss();
                        break;

                }
            }
        });

    }

    /**
     * The onSuccess values, which callers compare against to tell the outcomes apart.
     */
    public static final String PRIVACY_NO_SHOW = "false";

    public static final String PRIVACY_SHOW = "true";

    public static final String TOAST_DISSMISS_NOMAL = "0";

    public static final String TOAST_DISSMISS_QUITE = "1";

    public static final String TOAST_DISSMISS_CONFIRM = "2";
}
