/*
 * JavaScript bridge for the pop-up web-view dialog. Each bridge method decodes a URL-encoded JSON
 * string and works on the UI thread. Depending on the method, it switches account, cancels or
 * fails the dialog, reports a KBI event, forwards red-dot counts to the OnReduceRedDotListener,
 * starts TapTap login, opens customer service or opens a download link. Only getUnreadMessage
 * returns a value directly: the unread count from the customer-service library. setDialog must be
 * called before the page calls in, and setOnReduceRedDotListener before any red-dot message
 * arrives.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.DataEntity;
import com.zensatra.sdk.entity.RedDotEntity;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.CustomeServiceManager;
import com.zensatra.sdk.manager.TapTapManager;
import com.zensatra.sdk.widget.PopWebViewDialog;
import com.qiyukf.unicorn.api.Unicorn;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PopDialogClass{
    private static final String TAG = "DialogClass";
    protected Activity mActivity;
    protected PopWebViewDialog mDialog;
    private OnReduceRedDotListener mOnReduceRedDotListener;
    private FrameLayout mFragment;

    public PopDialogClass(Activity activity){
        this.mActivity = activity;
    }
    public void setDialog(PopWebViewDialog dialog) {
        this.mDialog = dialog;
    }

    public void setDialog(PopWebViewDialog dialog, FrameLayout fragment) {
        this.mDialog = dialog;
        this.mFragment = fragment;
    }

    /**
     * Parsing uses org.json defaults, so a missing statusCode becomes 0 and falls to the failure
     * branch. Malformed JSON is only printed, and the dialog stays open.
     */
    @android.webkit.JavascriptInterface
    public void callback(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG,"url decode " + urlDecode);
                try {
                    JSONObject jsonObject = new JSONObject(urlDecode);
                    int statusCode = jsonObject.optInt("statusCode", 0);
                    String dataRsp = jsonObject.optString("data", "");
                    JLog.d(TAG, "" + statusCode);
                    switch (statusCode) {
                        // Runs only while the dialog is visible. It dismisses the dialog, logs the
                        // core out, then passes the data text to the switch-login listener if one
                        // is set.
                        case 202://切换账号
                            if (mDialog.isVisible()) {
                                JLog.d(TAG, "on switch login");
                                mDialog.dismiss();
                                JZCore.getInstance().switchLogout();
                                if(mDialog.getSwitchLoginListener()!=null){
                                    mDialog.getSwitchLoginListener().onLogout(dataRsp);
                                }
                            }
                            break;
                        // Builds the event report from the device identifiers in CacheHelper and
                        // the game info in JZInfo, with the event name taken from data. uid is
                        // added only for a logged-in user, and the report URL travels inside the
                        // params as url.
                        case 210://KBIEvent
                            if (mDialog.isVisible()) {
                                JLog.d(TAG, "on KBIEvent upload, data: " + dataRsp);
                                if (!TextUtils.isEmpty(dataRsp)) {
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put("event_name", dataRsp);
                                    params.put("androidid", CacheHelper.getInstance().getAndroidid());
                                    params.put("imei", CacheHelper.getInstance().getImei());
                                    params.put("ctype", JZInfo.getInstance().getCtype());
                                    params.put("gid", JZInfo.getInstance().getInitInfo().getGid());
                                    params.put("deviceno", CacheHelper.getInstance().getDeviceno());
                                    if (JZInfo.getInstance().getIsLogined()) {
                                        params.put("uid", JZInfo.getInstance().getUserInfo().getUid());
                                    }
                                    params.put("url", JZAPI.API_REPORT);
                                    AnalyticsManager.KBIEvent(mActivity, params);
                                } else {
                                    JLog.e(TAG, "KBIEvent params error. data null");
                                }
                            }
                            break;
                        // 301 cancels, and every code other than 202, 210 and 301 fails; both
                        // paths dismiss even when the dialog is not visible.
                        case 301:
                            JLog.d(TAG, "login cancel,dismiss dialog");
                            mDialog.getListener().onCancel(dataRsp);
                            mDialog.dismiss();
                            break;
                        default:
                            mDialog.getListener().onFail(dataRsp);
                            mDialog.dismiss();
                            break;
                    }
                }catch (JSONException jsonException){
                    jsonException.printStackTrace();
                }
            }
        });
    }

    //减少小红点
    @android.webkit.JavascriptInterface
    public void reduceRedDot(final String data) {
        // Passes the menu name and reduce_num from the message to onDotListener; the listener must
        // already be set.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG,"reduceRedDot>>>>>>>>: " + urlDecode);
                RedDotEntity.MenusBean redDotEntity = JsonHelper.json2bean(urlDecode, RedDotEntity.MenusBean.class);
                int reduce_num = redDotEntity.getReduce_num();
                String menu = redDotEntity.getMenu();
                mOnReduceRedDotListener.onDotListener(menu,reduce_num);
            }
        });
    }

    //TapTap登录
    @android.webkit.JavascriptInterface
    public void getTapInfo(final String data) {
        // Initialises TapTap with the client_id from the message, using the application context,
        // then starts login with the activity and the dialog.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG,"getCustomerService>>>>>>>>: " + urlDecode);
                DataEntity dataEntity = JsonHelper.json2bean(urlDecode, DataEntity.class);
                TapTapManager.getInstance().initTapTap(mActivity.getApplicationContext(), dataEntity.getClient_id());
                TapTapManager.getInstance().tapLogin(mActivity, mDialog);
            }
        });
    }

    //打开客服
    @android.webkit.JavascriptInterface
    public void getCustomerService(final String data) {
        // Opens the customer-service screen for the group id in the message, then asks the dialog
        // to refresh its service data.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG,"getCustomerService>>>>>>>>: " + urlDecode);
                DataEntity dataEntity = JsonHelper.json2bean(urlDecode, DataEntity.class);
                CustomeServiceManager.getInstance().openServiceActivity(mActivity, dataEntity.getGroupid());
                mDialog.upServiceData();
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void downloadApk(final String data) {
        // Opens the link through ACTION_VIEW only when it is non-empty, so the system's handler
        // for that URL takes over.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG,"getCustomerService>>>>>>>>: " + urlDecode);
                DataEntity dataEntity = JsonHelper.json2bean(urlDecode, DataEntity.class);
                //用系统浏览打开下载链接
                if (!TextUtils.isEmpty(dataEntity.getLink())) {
                    Uri uri = Uri.parse(dataEntity.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns synchronously on the JavaScript thread; it touches no views, so it needs no
     * UI-thread hop.
     */
    @android.webkit.JavascriptInterface
    public int getUnreadMessage() {
        return Unicorn.getUnreadCount();
    }

    //显示小红点
    @android.webkit.JavascriptInterface
    public void showRedDot(final String data) {
        // Follows the same flow as reduceRedDot, but sends red_num to onDotAllListener instead.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlDecode = URLDecoder.decode(data);
                JLog.d(TAG,"addRedDot>>>>>>>>: " + urlDecode);
                RedDotEntity.MenusBean redDotEntity = JsonHelper.json2bean(urlDecode, RedDotEntity.MenusBean.class);
                int red_num = redDotEntity.getRed_num();
                String menu = redDotEntity.getMenu();
                mOnReduceRedDotListener.onDotAllListener(menu,red_num);
            }
        });
    }

    public void setOnReduceRedDotListener(OnReduceRedDotListener onReduceRedDotListener){
        mOnReduceRedDotListener = onReduceRedDotListener;
    }

    /**
     * onDotListener receives a reduction amount and onDotAllListener a red-dot count, each with
     * its menu name.
     */
    public interface OnReduceRedDotListener{
        void onDotListener(String menu,int num);
        void onDotAllListener(String menu,int num);
    }
}
