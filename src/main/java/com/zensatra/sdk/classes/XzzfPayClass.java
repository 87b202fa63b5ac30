/*
 * Drives one payment flow: an H5 page in the dialog talks to it through the two JavaScript-bridge
 * methods, and the Ipaynow plugin reports back through the ReceivePayResult callbacks. The page's
 * callback stores the merchant order number and, on status 200, shows the plugin's loading view
 * and passes the order data to the dialog listener, while payRequest hands a token to the plugin.
 * Plugin results are mapped to one of three internal codes and funnelled into closeDialog, which
 * notifies the SDKListener, records success analytics and dismisses the dialog. setListener must
 * be called before any result arrives, because the listener is used without a null check.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.PayDataEntity;
import com.zensatra.sdk.entity.UserEntity;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.PopupManager;
import com.zensatra.sdk.open.PayParams;
import com.zensatra.sdk.open.SDKListener;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 功能描述: 支付类
 */

public class XzzfPayClass extends CenterDialogClass implements ReceivePayResult {

    public static final String TAG = "XzzfPayClass";

    /**
     * Chosen through setPayAttr and read only on the success path of closeDialog: with auto close
     * that path dismisses the dialog and fires onPaySuccess, while with manual close it does
     * neither when pay parameters are set.
     */
    public static final int ATTR_AUTO_CLOSE = 0;    //自动关闭
    public static final int ATTR_MANUAL_CLOSE = 1;  //手动关闭

    /**
     * Internal codes passed to closeDialog; they are separate from the plugin's respCode strings
     * and from the page's statusCode numbers.
     */
    private static final int RESULT_SUCCESS = 0;    //支付成功
    private static final int RESULT_FAIL = 1;       //支付失败
    private static final int RESULT_CANCEL = 2;     //取消支付

    private Context mContext;
    private IpaynowPlugin mIpaynowplugin;
    private final IpaynowLoading defaultLoading;

    private static XzzfPayClass mInstance;

    private SDKListener mListener;

    private PayParams mPayParams;

    private int mAttrTag = ATTR_AUTO_CLOSE;

    /**
     * Order number taken from the latest page callback; it is overwritten on every callback and
     * read by closeDialog for analytics and for the stored user info.
     */
    private String mhtOrderNo;

    public XzzfPayClass(Activity activity) {
        super(activity);
        this.mContext = activity;
        mIpaynowplugin = IpaynowPlugin.getInstance().init(mActivity);
        mIpaynowplugin.unCkeckEnvironment();
        defaultLoading = mIpaynowplugin.getDefaultLoading();
    }

    /**
     * Reuses the instance only while it is bound to the same Activity; a different Activity
     * replaces it, so a listener, pay parameters or close mode set on the old instance are not
     * carried over.
     */
    public synchronized static XzzfPayClass getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new XzzfPayClass(activity);
        }
        return mInstance;
    }

    public void setListener(SDKListener listener) {
        this.mListener = listener;
    }

    public void setPayParams(PayParams payParams) {
        this.mPayParams = payParams;
    }

    public void setPayAttr(int attrTag) {
        mAttrTag = attrTag;
    }

    /**
     * Any loading view still shown, for example from the status-200 callback, is dismissed before
     * it is registered as the plugin's custom loading along with this object as the result
     * receiver; the outcome arrives later in onIpaynowTransResult or onPluginError.
     */
    public void payRequest(String token) {
        if (defaultLoading != null) {
            defaultLoading.dismiss();
        }
        mIpaynowplugin.setCustomLoading(defaultLoading)
                .setCallResultReceiver(this).pay(token);
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        String respCode = responseParams.respCode; // 支付结果码
        String errorCode = responseParams.errorCode; // 错误代码
        String respMsg = responseParams.respMsg; // 错误描述
        // Mapping trace: respCode "00" gives "0" and closes as success; "01" and "02" keep "-1"
        // and close as cancel; "03" gives "2" and reaches the fail branch; any other code keeps
        // the default "-1" and also closes as cancel.
        String result = "-1";
        if (respCode.equals("00")) {
            result = "0";
        } else if (respCode.equals("02") || respCode.equals("01")) {
            result = "-1";
        } else if (respCode.equals("03")) {
            result = "2";
        }
        if (result.equals("0") || result.equals("1")) {
            closeDialog(RESULT_SUCCESS, "");
            JLog.d(TAG, "pay success");
        } else if (result.equals("-1")) {
            closeDialog(RESULT_CANCEL, "pay cancel");
        } else {
            closeDialog(RESULT_FAIL, "");
            JLog.e(TAG, "pay fail: " + respMsg);
        }
    }

    @Override
    public void onPluginError(Throwable e) {
        // Plugin exceptions end as a failure with the message "pay error", after the loading view
        // is hidden.
        JLog.e(TAG, "pay error" + e.getMessage());
        if (defaultLoading != null) {
            defaultLoading.dismiss();
        }
        closeDialog(RESULT_FAIL, "pay error");
    }

    /**
     * 关掉支付时的dialog,并返回不同的结果码
     */
    private void closeDialog(int result, String msg) {
        JLog.d(TAG, "mhtOrderNo:" + mhtOrderNo);
        switch (result) {
            case RESULT_SUCCESS:
                // Success with pay parameters builds the analytics event from them with status 1;
                // without parameters no analytics are sent and onPaySuccess fires at once,
                // whatever mAttrTag holds.
                if (mPayParams != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("Amount", mPayParams.getPrice());
                    map.put("ProductID", mPayParams.getProductId());
                    map.put("ProductName", mPayParams.getProductName());
                    map.put("ProductDesc", mPayParams.getProductDesc());
                    map.put("GameServerId", mPayParams.getServerId());
                    map.put("GameServerName", mPayParams.getServerName());
                    map.put("RoleId", mPayParams.getRoleId());
                    map.put("RoleName", mPayParams.getRoleName());
                    map.put("status", 1);
                    // The order number is added only when the page supplied a non-empty one.
                    if (!TextUtils.isEmpty(mhtOrderNo)) {
                        map.put("mhtOrderNo", mhtOrderNo);
                    }
                    JLog.d(TAG, "pay success now sumit analytics");
                    AnalyticsManager.pay(mContext, map);
                    //自动关闭
                    if (mAttrTag == ATTR_AUTO_CLOSE) {
                        if (mDialog != null) {
                            dismissDialog();
                        }
                        mListener.onPaySuccess();
                    }
                } else {
                    mListener.onPaySuccess();
                }
                // Runs for every success, whatever the close mode: the current user, if any, keeps
                // this order number, and the popup data is refreshed for the pay popup type.
                UserEntity userInfo = JZInfo.getInstance().getUserInfo();
                if (userInfo != null) {
                    userInfo.setMhtOrderNo(mhtOrderNo);
                }
                //支付成功后，刷新活跃数据
                PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_PAY);
                break;
            // Fail and cancel notify the listener before dismissing, the reverse of the order used
            // on the auto-close success path.
            case RESULT_FAIL:
                mListener.onPayFail(msg);
                if (mDialog != null) {
                    dismissDialog();
                }
                break;
            case RESULT_CANCEL:
                mListener.onPayCancel();
                if (mDialog != null) {
                    dismissDialog();
                }
                break;
            default:
                break;
        }

    }


    /**
     * 供网页H5调用的 JS 方法
     */
    @JavascriptInterface
    public void callback(final String data) {
        // JavaScript-bridge methods are invoked off the UI thread, so all dialog and loading-view
        // work is posted to it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The single-argument URLDecoder.decode uses the platform default charset.
                String decodeData = URLDecoder.decode(data);
                JLog.d(TAG, "pay url decode " + decodeData);
                HashMap<String, Object> dataMap = mGson.fromJson(decodeData, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                // statusCode is turned into text and then parsed, so its text form must be a plain
                // integer such as "200"; anything else makes parseInt throw.
                int statusCode = Integer.parseInt(dataMap.get("statusCode") + "");
                // A missing data key becomes the text "null", which is what the order-number
                // lookup and the dialog listener then receive.
                String objData = dataMap.get("data") + "";
                JLog.d(TAG, dataMap.get("statusCode") + "");
                XzzfPayClass.this.mhtOrderNo = Utils.getValueByName(objData, "mhtOrderNo");
                // Apart from the loading view in case 200, each branch acts only while the dialog
                // exists and is visible; otherwise only the stored order number changes.
                switch (statusCode) {
                    case 200:   //拉起支付
                        if (defaultLoading != null) {
                            defaultLoading.setLoadingMsg("正在生成订单");
                            defaultLoading.show();
                        }
                        if (mDialog != null && mDialog.isVisible()) {
                            JLog.d(TAG, "pay success,dismiss dialog");
                            mDialog.getListener().onSuccess(objData);
                        }
                        break;
                    // Status 201 reports success straight to the SDKListener and bypasses
                    // closeDialog, so this path sends no analytics event and does not update the
                    // user's order number.
                    case 201:   //支付成功
                        if (mDialog != null && mDialog.isVisible()) {
                            JLog.d(TAG, "pay success,dismiss dialog");
                            mListener.onPaySuccess();
                            dismissDialog();
                        }
                        break;
                    case 301:   //取消
                        if (mDialog != null && mDialog.isVisible()) {
                            JLog.d(TAG, "pay cancel,dismiss dialog");
                            mDialog.getListener().onCancel(objData);
                            dismissDialog();
                        }
                        break;
                    default:
                        if (mDialog != null && mDialog.isVisible()) {
                            JLog.e(TAG, "pay fail code:" + statusCode);
                            mDialog.getListener().onFail(objData);
                            dismissDialog();
                        }
                        break;
                }
            }
        });

    }

    /**
     * Callers check mDialog for null first; dismissAllowingStateLoss lets the dismissal go through
     * even after the Activity has saved its state.
     */
    private void dismissDialog() {
        mDialog.dismissAllowingStateLoss();
    }

    /**
     * 供网页H5调用的 JS 方法
     */
    @JavascriptInterface
    public void setReferer(final String refererData) {
        // Unlike callback, this runs directly on the bridge thread; its only effect is updating
        // the shared referer in JZInfo.
        String data = URLDecoder.decode(refererData);
        JLog.d(TAG, "setReferer data:" + data);
        PayDataEntity.DataBean bean = JsonHelper.json2bean(data, PayDataEntity.DataBean.class);
        JZInfo.getInstance().setReferer(bean.getData().getReferer());
    }

}
