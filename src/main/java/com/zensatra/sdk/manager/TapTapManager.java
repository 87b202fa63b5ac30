/*
 * Handles TapTap account verification. It initializes the TapTap login SDK for the CN region, runs
 * a TapTap login, reports the resulting profile to the game server and reads back stored TapTap
 * data. initTapTap, tapLogin and getTapInfo each return early when no TapInfoCallBack is set, so
 * setTapInfoCallBack must be called first. Results reach that callback as authSuccess with profile
 * JSON or server data, or as authFail with error text.
 */
package com.zensatra.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.TapInfoBean;
import com.zensatra.sdk.open.TapInfoCallBack;
import com.zensatra.sdk.widget.PopWebViewDialog;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.Profile;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道TapTap实名认证管理类
 */
public class TapTapManager {
    public static final String TAG = "TapTapManager";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TapTapManager instance = new TapTapManager();
    public TapInfoCallBack mTapInfoCallBack;

    private TapTapManager() {
    }

    public static TapTapManager getInstance() {
        return instance;
    }

    /**
     * 设置TapTap登录信息回调
     */
    public void setTapInfoCallBack(TapInfoCallBack callBack) {
        this.mTapInfoCallBack = callBack;
    }

    /**
     * 初始化Taptap
     */
    public void initTapTap(Context context, String clientId) {
        if (mTapInfoCallBack == null) {
            JLog.e(TAG, "addTapTapInfoListener is null");
            return;
        }

        // Initializes twice: first with defaults, then again with a config whose region is CN.
        TapLoginHelper.init(context, clientId);
        LoginSdkConfig config = new LoginSdkConfig();
        config.regionType = RegionType.CN; // 填入国内版类型
        TapLoginHelper.init(context, clientId, config); // 国内版初始化
    }

    /**
     * 打开TapTap认证
     */
    public void tapLogin(final Activity activity, final PopWebViewDialog dialog) {
        if (mTapInfoCallBack == null) {
            JLog.e(TAG, "addTapTapInfoListener is null");
            return;
        }

        // The result callback is registered before startTapLogin so this login's outcome reaches
        // it; it captures this activity and dialog for the report.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                Profile profile = TapLoginHelper.getCurrentProfile();
                String json = new Gson().toJson(profile);
                reportTapInfo(activity, json, dialog);
                // Logs out right after the profile is serialized; the report already holds the
                // JSON, so it does not depend on the session.
                TapLoginHelper.logout();
            }

            @Override
            public void onLoginCancel() {
                // A cancelled login is only logged and reaches no callback.
                JLog.d(TAG, "TapTap authorization cancelled");
            }

            @Override
            public void onLoginError(AccountGlobalError err) {
                mTapInfoCallBack.authFail(err.getMessage());
            }
        });

        TapLoginHelper.startTapLogin(activity, "public_profile");
    }

    /**
     * Sends the gid and uid of the current JZInfo user, the channel and the profile JSON, so
     * JZInfo user info must be set before a login succeeds.
     */
    private void reportTapInfo(final Activity activity, String json, final PopWebViewDialog dialog) {
        Map<String, Object> params = new HashMap<>();
        params.clear();
        params.put("gid", JZInfo.getInstance().getUserInfo().getGid());
        params.put("uid", JZInfo.getInstance().getUserInfo().getUid());
        params.put("ctype", JZInfo.getInstance().getCtype());
        params.put("data", json);

        HttpClient.getInstance().httpPost(activity, JZAPI.API_SETTAP, params, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object data) {
                JLog.d(TAG, data.toString());
                TapInfoBean tapInfoBean = JsonHelper.json2bean(data.toString(), TapInfoBean.class);
                if (tapInfoBean.getStatusCode() == 200) {
                    if (mTapInfoCallBack != null) {
                        // On status 200, the caller gets back the same profile JSON that was
                        // reported, and then the dialog passed to tapLogin is refreshed. Any other
                        // status does nothing.
                        mTapInfoCallBack.authSuccess(json);
                    }

                    dialog.refresh();
                }
            }

            @Override
            public void onFailed(HttpClientError error) {
                JLog.e(TAG, error.messages);
                if (mTapInfoCallBack != null) {
                    mTapInfoCallBack.authFail(error.messages);
                }
            }
        });
    }

    /**
     * 获取TapTap账号信息
     */
    public void getTapInfo(Context context, String uid, String gid, String ctype) {
        if (mTapInfoCallBack == null) {
            JLog.e(TAG, "addTapTapInfoListener is null");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.clear();
        params.put("gid", gid);
        params.put("uid", uid);
        params.put("ctype", ctype);

        // Unlike reportTapInfo, this uses the ids passed in rather than reading JZInfo.
        HttpClient.getInstance().httpPost(context, JZAPI.API_GETTAP, params, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object data) {
                JLog.d(TAG, data.toString());
                TapInfoBean tapInfoBean = JsonHelper.json2bean(data.toString(), TapInfoBean.class);
                if (tapInfoBean.getStatusCode() == 200) {
                    if (mTapInfoCallBack != null) {
                        // Passes the server's data field to authSuccess, so the same callback
                        // receives profile JSON from tapLogin and server data from here.
                        mTapInfoCallBack.authSuccess(tapInfoBean.getData());
                    }
                }
            }

            @Override
            public void onFailed(HttpClientError error) {
                // A failed lookup is only logged, and the callback is not notified.
                JLog.e(TAG, error.messages);
            }
        });
    }
}
