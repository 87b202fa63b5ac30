/*
 * Exposes login-page hooks to JavaScript. analytics reports registration or login events, and
 * callback reports the login outcome to the dialog's listener and dismisses the dialog. getSign
 * returns a signature string to the page, and loadAgreement opens a link in an external viewer.
 * Messages arrive URL-encoded and are parsed from JSON. setDialog and setOnRequestPopupListener
 * must be called before the page calls in, because callback and the registration branches use them
 * directly.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.PopupManager;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginClass extends CenterDialogClass{
    private static final String TAG = "LoginClass";
    private static LoginClass mInstance;
    /**
     * Static context taken from the activity passed to getInstance, used for the login analytics
     * call.
     */
    private static Context mContext;
    private OnRequestPopupListener mOnRequestPopupListener;

    public LoginClass(Activity activity) {
        super(activity);
    }

    /**
     * Rebuilds the instance, and replaces the stored context, whenever a different activity object
     * asks.
     */
    public static synchronized LoginClass getInstance(Activity context) {
        if (mInstance == null || mInstance.mActivity != context){
            mInstance = new LoginClass(context);
            mContext = context;
        }

        return mInstance;
    }


    /**
     * Runs on the calling JavaScript thread rather than the UI thread, since it only parses and
     * reports.
     */
    @android.webkit.JavascriptInterface
    public void analytics(final String data) {
        String urlDecode = URLDecoder.decode(data);
        JLog.d(TAG," analytics url decode "+ urlDecode);
        HashMap<String, Object> map = mGson.fromJson(urlDecode, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // Gson reads untyped JSON numbers into this map as Double, so statusCode parses only when
        // it arrives as text such as "200"; a bare 200 would become "200.0", which parseInt
        // rejects.
        int statusCode = Integer.parseInt("" + map.get("statusCode"));
        JLog.d(TAG, "" + map.get("statusCode"));
        if (statusCode == 200) {
            // A missing data field becomes the text "null", which JSONObject rejects, so control
            // lands in the catch below.
            final String loginData = "" + map.get("data");
            JSONObject obj = null;
            try {
                obj = new JSONObject(loginData);
                String uid = obj.optString("uid");//用户id
                String account = obj.optString("username");//账号
                String method = obj.optString("method");//登录/注册
                HashMap<String, Object> params = new HashMap<>();
                params.put("uid",uid);
                // The three registration methods differ only in the method label sent: phonereg
                // gives phone, autoreg gives auto and reg gives nomal. Each sends status 1 and
                // asks the listener for the registration popup. Login sends uid and account and
                // requests no popup. Any other method does nothing.
                if ("phonereg".equals(method)) {
                    params.put("status",1);
                    params.put("method","phone");
                    AnalyticsManager.register(params);
                    mOnRequestPopupListener.onPopupListener(PopupManager.POPUP_TYPE_REG);
                }else if ("autoreg".equals(method)) {
                    params.put("status",1);
                    params.put("method","auto");
                    AnalyticsManager.register(params);
                    mOnRequestPopupListener.onPopupListener(PopupManager.POPUP_TYPE_REG);
                }else if ("reg".equals(method)) {
                    params.put("status",1);
                    params.put("method","nomal");
                    AnalyticsManager.register(params);
                    mOnRequestPopupListener.onPopupListener(PopupManager.POPUP_TYPE_REG);
                }else if ("login".equals(method)) {
                    HashMap<String, Object> userParams = new HashMap<>();
                    userParams.put("uid",uid);
                    userParams.put("account",account);
                    AnalyticsManager.login(mContext,userParams);
                }
            } catch (JSONException e) {
                JLog.e(TAG, "analytics error: e[" + e.getMessage() + "]");
            }

        }
    }

    /**
     * Code 200 reports success and dismisses only when the dialog is visible. 301 cancels and
     * every other code fails, and both of those dismiss unconditionally. The local data shadows
     * the parameter and holds the text of the data field.
     */
    @android.webkit.JavascriptInterface
    public void callback(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG,"callback url decode " + urlDecode);
                HashMap<String, Object> map = mGson.fromJson(urlDecode, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                int statusCode = Integer.parseInt("" + map.get("statusCode"));
                String data = "" + map.get("data");
                JLog.d(TAG, "" + map.get("statusCode"));
                switch (statusCode) {
                    case 200:
                        if (mDialog.isVisible()) {
                            JLog.d(TAG, "login success,dismiss dialog");
                            mDialog.getListener().onSuccess(data);
                            mDialog.dismiss();
                        }
                        break;
                    case 301:
                        JLog.d(TAG, "login cancel,dismiss dialog");
                        mDialog.getListener().onCancel(data);
                        mDialog.dismiss();
                        break;
                    default:
                        mDialog.getListener().onFail(data);
                        mDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Converts the JSON text to a string map, formats it as URL parameters with utf-8 and the flag
     * true, and appends a fixed suffix. It returns synchronously, so the page gets the string as
     * the call's value.
     */
    @android.webkit.JavascriptInterface
    public String getSign(final String data) {

        HashMap<String, String> map = JsonHelper.json2map(data);
        return Utils.formatUrlParam(map, "utf-8", true) + "+SIGN_KEY_PLACEHOLDER";
    }

    /**
     * Any failure parsing the URL or starting the activity is swallowed, including the case where
     * no app can handle the link.
     */
    @android.webkit.JavascriptInterface
    public void loadAgreement(final String data) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String decodeUrl = URLDecoder.decode(data);
                JLog.d(TAG,"loadAgreement data:" + data);
                try {
                    Uri uri = Uri.parse(decodeUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
    }

    public void setOnRequestPopupListener(OnRequestPopupListener onRequestPopupListener){
        mOnRequestPopupListener = onRequestPopupListener;
    }

    /**
     * Implemented by the caller, which receives the popup type requested after a registration.
     */
    public interface OnRequestPopupListener{
        void onPopupListener(int popupType);
    }
}
