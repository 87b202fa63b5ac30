/*
 * Decides which server-configured popup dialogs to show for an SDK event, and then shows them.
 * requestActiveData checks a per-event on/off flag in the init info and posts a signed request
 * that names the event. For each entry in the response, it applies a display limit kept in
 * CacheHelper, then opens an ActiveDialog with a URL built from the entry and the current user.
 * The remaining count, last reset date, display mode and configured total are cached per key, so
 * they outlast destroy(), which only drops the singleton.
 */
package com.zensatra.sdk.manager;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.ActiveEntity;
import com.zensatra.sdk.entity.InitEntity;
import com.zensatra.sdk.entity.PopupEntity;
import com.zensatra.sdk.entity.UserEntity;
import com.zensatra.sdk.widget.ActiveDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupManager implements IManager{
    private static PopupManager instance;
    public static String TAG = "PopupManager";
    //弹窗剩余显示次数
    private int popupNum;
    public static final String POPUP_NUM = "popup_num";
    public static final String POPUP_TYPE = "popup_type";
    public static String POPUP_DIALOG_MARK = "active_dialog";
    public static final int POPUP_TYPE_XT = 1;
    public static final int POPUP_TYPE_PAY = 2;
    public static final int POPUP_TYPE_LEVELUP = 3;
    public static final int POPUP_TYPE_LOGIN = 4;
    public static final int POPUP_TYPE_REG = 5;
    public static final int POPUP_TYPE_INIT = 6;

    private PopupManager(){
    }

    /**
     * After destroy() has cleared instance, the next call builds a fresh PopupManager with no
     * popupNum state.
     */
    public static PopupManager getInstance() {
        if (null == instance)
            instance = new PopupManager();
        return instance;
    }

    /**
     * This field is shared across calls, so the response handler reads the copy taken into
     * eventName instead; a later call may overwrite the field before this response arrives.
     */
    private String event_name = "";
    public void requestActiveData(Context context,int type) {
        InitEntity initInfo = JZInfo.getInstance().getInitInfo();
        if (initInfo == null || TextUtils.isEmpty(initInfo.getTip_status())) return;
        String tip_status = initInfo.getTip_status();
        if (TextUtils.isEmpty(tip_status)) return;
        // tip_status is a string of one-character flags indexed by popup type. For example, type 4
        // (login) reads substring(3, 4), the fourth character, and a "0" there turns that event's
        // popups off.
        String onOff = tip_status.substring(type - 1, type);
        JLog.d(TAG,"requestActiveData num:"+type+">>>>tip_status:"+tip_status+">>>>>>>>>onOff:"+onOff);
        if (onOff.equals("0")) return;
        switch (type){
            case POPUP_TYPE_INIT:
                event_name = "init";
                break;
            case POPUP_TYPE_REG:
                event_name = "reg";
                break;
            case POPUP_TYPE_LOGIN:
                event_name = "login";
                break;
            case POPUP_TYPE_PAY:
                event_name = "pay";
                break;
            case POPUP_TYPE_LEVELUP:
                event_name = "levelup";
                break;

            case POPUP_TYPE_XT:
                event_name = "xt";
                break;
        }

        final String eventName = event_name;
        Map<String, Object> params = new HashMap<>();
        params.clear();
        params.put("gid", initInfo.getGid());
        params.put("template_id", initInfo.getPopups_template_id());
        params.put("ctype", JZInfo.getInstance().getCtype());
        params.put("event_name", event_name);
        ActiveEntity.ExtBean extBean = new ActiveEntity.ExtBean();
        extBean.setSdk_ver("1.1.9.26");
        params.put("ext", JsonHelper.bean2json(extBean));
        String cgid = CacheHelper.getInstance().getCgid();
        if (!TextUtils.isEmpty(cgid)) params.put("cgid", cgid);
        UserEntity userInfo = JZInfo.getInstance().getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getMhtOrderNo())) params.put("order_id", userInfo.getMhtOrderNo());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) params.put("uid", userInfo.getUid());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getRoleid())) params.put("role_id", userInfo.getRoleid());
        // 拼凑签名字段
        String sortedParams = Utils.formatUrlParam(params, "utf-8", true);
        // The formatted parameter string is joined with "+" and the key, then MD5-hashed. sign is
        // added only after hashing, so it is not part of its own input.
        String stringSignTemp = sortedParams + "+" + "YOUR_SIGN_KEY";
        params.put("sign", Utils.encodeToMD5(stringSignTemp));
        JLog.d(TAG, "requestActiveData params:" + params.toString());
        HttpClient.getInstance().httpPost(context, JZAPI.API_POPUP, params, new HttpClient.HttpResponseListener() {

            @Override
            public void onSucceed(Object data) {
                JLog.d(TAG, "data:" + data.toString());
                PopupEntity popupEntity = JsonHelper.json2bean(data.toString(),PopupEntity.class);
                if (popupEntity.getStatus() == 200){
                    List<PopupEntity.DataBean> allData = popupEntity.getData();
                    // Reverses the server's list in place, so entries are processed from last to
                    // first.
                    Collections.reverse(allData);
                    for (int i = 0; i < allData.size(); i++) {
                        PopupEntity.DataBean dataBean = allData.get(i);
                        if (!dataBean.isIs_show()) continue;
                        String times = dataBean.getTimes();
                        int times_ways = dataBean.getTimes_ways();
                        String date = dataBean.getDate();
                        String template_id = dataBean.getTemplate_id();
                        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        boolean isLogined = JZInfo.getInstance().getIsLogined();
                        //times等于零，则不限制显示次数
                        if (!TextUtils.equals(times, "0")) {
                            //限制次数
                            int allNum = 0;
                            if (!TextUtils.isEmpty(times)) allNum = Integer.parseInt(times);
                            if(isLogined){
                                // Logged-in counters are keyed by uid, event name and template id,
                                // so each user and event keeps its own remaining count. Without
                                // login, a single "init_popup" key per template serves every
                                // event.
                                popupNum = CacheHelper.getInstance().getPopupNum(userInfo.getUid() + eventName + dataBean.getTemplate_id(), allNum);
                            }else{
                                popupNum = CacheHelper.getInstance().getInitPopupNum("init_popup" + dataBean.getTemplate_id(), allNum);
                            }
                            String popupDate = CacheHelper.getInstance().getPopupDate("date" + template_id, "");
                            JLog.d(TAG, "popupType popupDate:" + popupDate+">>>"+date);
                            //每天显示
                            if (times_ways == 1 && (TextUtils.isEmpty(popupDate)||!TextUtils.equals(popupDate, today))){
                                // In daily mode, a new calendar day restores the full count. With
                                // times "3", yesterday's remaining 0 becomes 3 again, and today's
                                // date is stored so the reset happens once per day.
                                popupNum = allNum;
                                CacheHelper.getInstance().setPopupDate("date" + template_id, today);                            
                            }
                            //显示方式
                            int ways = CacheHelper.getInstance().getPopupNum(POPUP_TYPE + template_id, 0);
                            JLog.d(TAG, "popupType ways:" + ways+">>>"+times_ways);
                            // A change of display mode on the server restarts the count at allNum
                            // and stores the new mode, so later calls compare against it.
                            if (!TextUtils.equals(String.valueOf(ways), String.valueOf(times_ways))){
                                popupNum = allNum;
                                CacheHelper.getInstance().setPopupNum(POPUP_TYPE + template_id, times_ways);
                            }
                            //设置的总数
                            int count = CacheHelper.getInstance().getPopupNum(POPUP_NUM + template_id, 0);

                            JLog.d(TAG, "popupType allNum:" + count+">>>"+allNum);
                            // A changed configured total also restarts the count. For example,
                            // raising times from 3 to 5 sets popupNum to 5 and stores 5.
                            if (!TextUtils.equals(String.valueOf(count), String.valueOf(allNum))){
                                popupNum = allNum;
                                CacheHelper.getInstance().setPopupNum(POPUP_NUM + template_id, allNum);
                            }
                            // Exhausted entries are skipped. Entries with times "0" bypass this
                            // whole block and are shown on every call.
                            if(popupNum<1)continue;
                        }

                        String x_str = dataBean.getSize_x();
                        String y_str = dataBean.getSize_y();
                        float x = 0.35f;
                        float y = 0.85f;
                        if (!TextUtils.isEmpty(x_str))
                            x = Float.parseFloat(x_str)/100.f;
                        if (!TextUtils.isEmpty(y_str))
                            y = Float.parseFloat(y_str)/100.f;
                        // 弹窗地址
                        String popupUrl = "";
                        // popupUrl starts empty, so url is tried first and content only when url
                        // is empty. With neither, the entry is skipped.
                        if (TextUtils.isEmpty(popupUrl)) popupUrl = dataBean.getUrl();
                        if (TextUtils.isEmpty(popupUrl)) popupUrl = dataBean.getContent();
                        if (TextUtils.isEmpty(popupUrl)) continue;
                        Map<String, Object> params = new HashMap<>();
                        params.clear();
                        params.put("gid", initInfo.getGid());
                        String pageCgid = CacheHelper.getInstance().getCgid();
                        if (!TextUtils.isEmpty(pageCgid)) params.put("cgid", pageCgid);
                        UserEntity entity = JZInfo.getInstance().getUserInfo();
                        if (null != entity) {
                            params.put("uid", entity.getUid());
                            params.put("username", entity.getUsername());
                            params.put("token", entity.getToken());
                        }
                        // 获取渠道号
                        String ctype = JZInfo.getInstance().getCtype();
                        params.put("ctype", ctype);
                        params.put("sdk_ver", "1.1.9.26");
                        // The page gets gid, cgid, uid, username, token, channel and SDK version
                        // appended as query parameters. The redirect string is then appended as-is
                        // after another "&".
                        String url = HttpClient.getAppendUrl(popupUrl, params);
                        if (!TextUtils.isEmpty(dataBean.getRedirect())) {
                            url +="&"+dataBean.getRedirect();
                        }
                        JLog.d(TAG, "x:" + x + ">>>>>y:" + y + ">>>>>url:" + url);

                        try {

                            ActiveDialog dialog =  ActiveDialog.newInstance(context, url, x, y,dataBean.isCancelable());
                            // The cast requires context to be an Activity.
                            // executePendingTransactions commits pending fragment transactions
                            // before the dialog is shown under the shared tag POPUP_DIALOG_MARK.
                            FragmentManager fm = ((Activity)context).getFragmentManager();
                            fm.executePendingTransactions();

                            if (!dialog.isAdded()) {
                                dialog.show(fm, POPUP_DIALOG_MARK);
                            }
                        } catch (Exception e) {
                            // Any failure here, such as a non-Activity context, skips the entry
                            // without using up one of its displays.
                            continue;
                        }

                        // Stores the count minus one only after the dialog was shown, using the
                        // same key choice as when the count was read.
                        if (!TextUtils.equals(times, "0")) {
                            if(isLogined){
                                CacheHelper.getInstance().setPopupNum(entity.getUid() + eventName + dataBean.getTemplate_id(), popupNum - 1);
                            }else{
                                CacheHelper.getInstance().setInitPopupNum("init_popup" + dataBean.getTemplate_id(), popupNum - 1);
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailed(HttpClientError error) {
                // A failed request is only logged, and no popup is shown.
                JLog.d(TAG, "data onFailed:" + error.messages);
            }
        });
    }

    @Override
    public void destroy() {
        // Only clears the singleton; counters and dates cached in CacheHelper remain.
        instance =null;
    }
}
