/*
 * Bridge for a web page that starts an authorisation flow. auth decodes a JSON map holding appId
 * and appSecret and, on the UI thread, has the dialog launch the host app's wxapi.WXEntryActivity
 * with those extras.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatra.common.log.JLog;

import java.net.URLDecoder;
import java.util.HashMap;

public class WXAuthClass extends PopDialogClass {
    private static final String TAG = "DialogClass";
    private static WXAuthClass mInstance;

    public WXAuthClass(Activity activity) {
        super(activity);
    }

    /**
     * Built once with the first activity; later callers get the same instance.
     */
    public static synchronized WXAuthClass getInstance(Activity activity) {
        if (mInstance == null)
            mInstance = new WXAuthClass(activity);
        return mInstance;
    }

    @android.webkit.JavascriptInterface
    public void auth(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG, "url decode " + urlDecode);
                HashMap<String, String> map = new Gson().fromJson(urlDecode, new TypeToken<HashMap<String, String>>() {
                }.getType());
                String packageName = mActivity.getPackageName();
                // Forms the target class from the package name, turning slashes into dots and
                // trimming whitespace; for example, com.example.game gives
                // com.example.game.wxapi.WXEntryActivity.
                packageName = packageName.replace('/', '.').trim();
                Intent intent = new Intent();
                intent.setClassName(mActivity, packageName + ".wxapi.WXEntryActivity");
                intent.putExtra("appId", map.get("appId"));
                intent.putExtra("appSecret", map.get("appSecret"));
                // The dialog starts the activity with 100 as the request code; setDialog must have
                // been called first.
                mDialog.classStartActivityForResult(intent, 100);
            }
        });
    }
}
