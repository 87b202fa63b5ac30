/*
 * Shows a tabbed web panel as a dialog fragment. The tab list comes from a JSON array string given
 * at construction, and each tab loads its URL into a WebView built at runtime, with user, channel
 * and cache values added as query parameters. Badge counts per menu arrive through setRedDotData
 * and are then changed by listeners registered on PopDialogClass and by the Unicorn unread count;
 * the same pass decides whether the floating view shows its dot. Window size, gravity and layout
 * follow the screen orientation. A static field holds the single instance handed out by
 * newInstance until the dialog is dismissed.
 */
package com.zensatra.sdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.widget.JZWebView;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.common.widget.dialog.ViewHandlerListener;
import com.zensatra.common.widget.tab.JTabItem;
import com.zensatra.common.widget.tab.JTabLayout;
import com.zensatra.sdk.classes.PopDialogClass;
import com.zensatra.sdk.core.DialogListener;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.ChannelEntity;
import com.zensatra.sdk.entity.RedDotEntity;
import com.zensatra.sdk.entity.TabEntity;
import com.zensatra.sdk.entity.UserEntity;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXApplication;
import com.zensatra.sdk.open.SwitchLoginCallback;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopWebViewDialog extends BaseDialogFragment<PopWebViewDialog> {

    public static final String TAG = "PopWebViewDialog";
    private View mView;
    private String mDialogData;
    private JTabLayout mTabLayout;
    private JZWebView mPopWebView;
    private String mMethod;
    /**
     * Shared instance returned by newInstance; onDismiss sets it back to null so the next call
     * builds a new dialog.
     */
    private static PopWebViewDialog popWebViewDialog;
    private PopDialogClass mDialogClass;
    /**
     * Parallel to mTabItemList: entry i holds the menu name of tab i and its tab id, which equals
     * i, so the id doubles as the index into both lists and the tab layout.
     */
    private List<TabEntity> mTabBenList;
    /**
     * Tab JSON objects in display order, filled by initTabData and read by selectTab at the
     * selected position.
     */
    private List<JSONObject> mTabItemList;
    private FrameLayout webContainer;
    private Configuration configuration;
    private DialogListener mListener;
    private SwitchLoginCallback mSwitchLoginListener;
    private VisibilityListener mVisibilityListener;
    /**
     * True means no menu has a positive badge. Callers set it to true before each showRedDot call,
     * and showRedDot sets it to false when it finds a count above zero.
     */
    private boolean hiedRedPackageDot = true;
    /**
     * Badge beans per menu; showRedDot changes their counts in place.
     */
    private List<RedDotEntity.MenusBean> mDotData = new ArrayList<>();
    private FloatViewManager mFloatViewManager;
    private int mCurrentPosition;
    /**
     * unreadCount is the Unicorn unread count read in initView and upServiceData; service_num is
     * the last count known for the "service" menu from badge data or a refresh callback.
     */
    private int unreadCount, service_num;

    /**
     * Modes for showRedDot: DEFAULT takes the unread count or service_num, REDUCE subtracts from
     * the stored count, REFRESH overwrites it.
     */
    public static final int NUM_TYPE_DEFAULT = 1;
    public static final int NUM_TYPE_REDUCE = 2;
    public static final int NUM_TYPE_REFRESH = 3;

    public static final String TAB_TYPE_KF = "service";
    /**
     * Keys read from each tab object in the JSON array passed as data.
     */
    private static final String TAB_DATA_KEY_IDX = "idx";
    private static final String TAB_DATA_KEY_URL = "url";
    private static final String TAB_DATA_KEY_TITLE = "title";
    private static final String TAB_DATA_KEY_RES = "res";
    private static final String TAB_DATA_KEY_MENU = "menu";

    /**
     * Receives the panel's shown or hidden state and the final dot flag when the dialog is
     * dismissed.
     */
    public interface VisibilityListener {
        void visibility(boolean visibility);

        void dotVisibility(boolean visibility);
    }

    public PopWebViewDialog(PopDialogClass clz, String method, String data) {
        mDialogClass = clz;
        mMethod = method;
        mDialogData = data;
    }

    /**
     * When an instance already exists it is returned as is, and the new arguments are ignored.
     */
    public static PopWebViewDialog newInstance(PopDialogClass clz, String method, String data) {
        if (popWebViewDialog == null) {
            popWebViewDialog = new PopWebViewDialog(clz, method, data);
        }
        return popWebViewDialog;
    }

    @Override
    protected View layoutView() {
        return null;
    }

    @Override
    protected int layoutRes() {
        // The layout is chosen once, when inflated: the portrait layout for portrait, and the "_v"
        // layout for any other orientation.
        configuration = mContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return InflaterUtils.getIdByName(mContext(), "layout", "jzyx_pop_webview_dialog");
        } else {
            return InflaterUtils.getIdByName(mContext(), "layout", "jzyx_pop_webview_dialog_v");
        }
    }

    @Override
    protected ViewHandlerListener viewHandler() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The window stays non-focusable until it is actually shown. Then focus is allowed again
        // and fullscreen plus immersive flags are set, so the status and navigation bars stay
        // hidden while the dialog is up.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE); // hide statusBar
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        // Order matters here: tabs must exist and the JavaScript bridge must be registered before
        // selectTab(0) loads the first page. mVisibilityListener must already be set, because it
        // is called without a null check.
        mView = view;
        reportData();

        unreadCount = Unicorn.getUnreadCount();
        mTabLayout = view.findViewById(InflaterUtils.getIdByName(mContext(),
                "id", "popTabBar"));
        webContainer = view.findViewById(InflaterUtils.getIdByName(mContext(), "id",
                "popWebView_layout"));
        mPopWebView = new JZWebView(getActivity());
        FrameLayout.LayoutParams webLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWebView.setLayoutParams(webLayoutParams);
        webContainer.addView(mPopWebView);
        initTabData();
        initWebData();
        mTabLayout.setOnItemSelectedListener(new JTabLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(JTabItem tab, int oldPosition, int newPosition) {
                // Re-selecting the current tab does not reload the page.
                if (oldPosition == newPosition) {
                    return;
                }
                mCurrentPosition = newPosition;
                selectTab(newPosition);

            }
        });
        mTabLayout.setCurrentItem(0);
        selectTab(0);
        mVisibilityListener.visibility(true);
        hiedRedPackageDot = true;
        // The first badge pass for the service tab uses DEFAULT mode with the unread count read
        // above.
        showRedDot(NUM_TYPE_DEFAULT, TAB_TYPE_KF, unreadCount);
    }


    private void initWebData() {
        if (mPopWebView != null) {
            // The bridge object is exposed to page scripts under the name mMethod. It is added
            // before any loadUrl, so the first page already sees it.
            mPopWebView.addJavascriptInterface(mDialogClass, mMethod);
        }
        mDialogClass.setOnReduceRedDotListener(new PopDialogClass.OnReduceRedDotListener() {
            @Override
            public void onDotListener(String menu,int num) {
                hiedRedPackageDot = true;
                showRedDot(NUM_TYPE_REDUCE, menu, num);
            }

            @Override
            public void onDotAllListener(String menu, int dotNum) {
                hiedRedPackageDot = true;
                if (TextUtils.equals(TAB_TYPE_KF, menu)) {
                    service_num = dotNum;
                }
                showRedDot(NUM_TYPE_REFRESH, menu, dotNum);
            }
        });
        mDialogClass.setDialog(this, webContainer);
    }

    private void reportData() {
        // Sends an "awaken_float" analytics event each time the view is built; uid is included
        // only when logged in and user info exists.
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_name", "awaken_float");
        params.put("androidid", CacheHelper.getInstance().getAndroidid());
        params.put("imei", CacheHelper.getInstance().getImei());
        params.put("ctype", JZInfo.getInstance().getCtype());
        params.put("gid", JZInfo.getInstance().getInitInfo().getGid());
        params.put("deviceno", CacheHelper.getInstance().getDeviceno());
        if (JZInfo.getInstance().getIsLogined() && JZInfo.getInstance().getUserInfo() != null) {
            params.put("uid", JZInfo.getInstance().getUserInfo().getUid());
        }
        params.put("url", JZAPI.API_REPORT);
        AnalyticsManager.KBIEvent(mContext(), params);

    }

    /**
     * 初始化TAB
     */
    private void initTabData() {
        mTabBenList = new ArrayList<>();
        mTabBenList.clear();
        mTabItemList = new ArrayList<>();
        mTabItemList.clear();
        try {
            JSONArray jsonArray = new JSONArray(mDialogData);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonItem = jsonArray.getJSONObject(j);
                // Each object is inserted at its own idx, so idx must lie between 0 and the
                // current list size. For example, objects arriving with idx 0, 1, 2 give [0, 1,
                // 2]. An idx beyond the size throws, the catch below logs it, and parsing stops,
                // leaving only the tabs added so far.
                mTabItemList.add(jsonItem.getInt(TAB_DATA_KEY_IDX), jsonItem);
                JLog.d(TAG, "json idx: " + jsonItem.get(TAB_DATA_KEY_IDX) + " title: " + jsonItem.get(TAB_DATA_KEY_TITLE));
            }
            // After the reversal the highest idx becomes tab 0: [0, 1, 2] is shown as 2, 1, 0.
            Collections.reverse(mTabItemList);
            for (int i = 0; i < mTabItemList.size(); i++) {
                JSONObject jsonObject = mTabItemList.get(i);
                // Icon drawables are looked up by name from the "res" value, with "_select" and
                // "_normal" suffixes.
                String select = "jzyx_btn_home_" + jsonObject.getString(TAB_DATA_KEY_RES) + "_select";
                String normal = "jzyx_btn_home_" + jsonObject.getString(TAB_DATA_KEY_RES) + "_normal";
                String title = jsonObject.getString(TAB_DATA_KEY_TITLE);
                JTabItem tabItem = new JTabItem.Builder(mContext())
                        .titleTextBold(true)
                        .titleTextSize(DensityUtil.dip2px(mContext(), 4))
                        .titleNormalColor(InflaterUtils.getIdByName(mContext(), "color", "tab_title"))
                        .titleSelectedColor(InflaterUtils.getIdByName(mContext(), "color", "tab_title_selected"))
                        .create(InflaterUtils.getDrawable(mContext(), normal),
                                InflaterUtils.getDrawable(mContext(), select),
                                title);
                mTabLayout.addItem(tabItem);
                TabEntity tabBean = new TabEntity();
                tabBean.setTabName(jsonObject.getString(TAB_DATA_KEY_MENU));
                tabBean.setTabId(i);
                mTabBenList.add(tabBean);
            }
        } catch (Exception e) {
            // Any parse error leaves both lists with whatever was added before the failure.
            JLog.e(TAG, "json error: ", e);
        }
    }

    /**
     * 选中卡片标签
     */
    public void selectTab(int position) {
        JLog.d(TAG, "selectTab:" + position);
        // Nothing loads without tab data or user info; the WebView keeps its current page.
        if (mTabBenList.isEmpty()) {
            JLog.e(TAG, "TabSelect error: no tab data");
            return;
        }
        if (JZInfo.getInstance().getUserInfo() == null) {
            JLog.e(TAG, "TabSelect error: no user info");
            return;
        }
        try {
            JSONObject jsonObject = mTabItemList.get(position);
            String url = jsonObject.getString(TAB_DATA_KEY_URL);
            if (TextUtils.isEmpty(url)) {
                JLog.e(TAG, "TabSelect error: item url error: " + url);
                return;
            }
            UserEntity userInfo = JZInfo.getInstance().getUserInfo();
            ChannelEntity channelInfo = JZInfo.getInstance().getChannelInfo();
            Map<String, Object> params = new HashMap<>();
            params.clear();

            // There are three ways to build the query. A non-empty "params" object is used as
            // given, with empty gid, uid, username or ctype values filled from user and channel
            // info and new_ver set to "3". An empty or unparsable "params" gets the default user
            // and channel fields without new_ver. No "params" key gets the defaults plus new_ver.
            if (jsonObject.has("params")) {
                Map<String, Object> map = JsonHelper.json2map(jsonObject.getJSONObject("params").toString());
                if (map == null || map.isEmpty()) {

                    params.put("gid", userInfo.getGid());
                    params.put("uid", userInfo.getUid());
                    params.put("username", userInfo.getUsername());
                    if (channelInfo != null) {
                        params.put("type", channelInfo.getGos());
                        params.put("ctype", channelInfo.getCtype());
                    }

                } else {
                    // Only keys already present with an empty value are filled; keys absent from
                    // the tab's params are not added.
                    if (map.containsKey("gid") && TextUtils.isEmpty(map.get("gid").toString())) {
                        map.put("gid", userInfo.getGid());
                    }
                    if (map.containsKey("uid") && TextUtils.isEmpty(map.get("uid").toString())) {
                        map.put("uid", userInfo.getUid());
                    }
                    if (map.containsKey("username") && TextUtils.isEmpty(map.get("username").toString())) {
                        map.put("username", userInfo.getUsername());
                    }
                    if (map.containsKey("ctype") && TextUtils.isEmpty(map.get("ctype").toString()) && channelInfo != null) {
                        map.put("ctype", channelInfo.getCtype());
                    }
                    map.put("new_ver", "3");
                    params = map;
                }
            } else {
                params.put("gid", userInfo.getGid());
                params.put("uid", userInfo.getUid());
                params.put("username", userInfo.getUsername());
                if (channelInfo != null) {
                    params.put("type", channelInfo.getGos());
                    params.put("ctype", channelInfo.getCtype());
                }
                params.put("new_ver", "3");
            }

            // cgid is added to every tab's query when the cache has one, whatever the branch
            // above.
            String cgid = CacheHelper.getInstance().getCgid();
            if (!TextUtils.isEmpty(cgid)) {
                params.put("cgid", cgid);
            } else {
                JLog.d(TAG, "cgid is null");
            }
            // Only the service tab carries the unread count, taken from the last value read from
            // Unicorn.
            if (TextUtils.equals(mTabBenList.get(position).getTabName(), TAB_TYPE_KF)) {
                params.put("unread_num", unreadCount);
            }
            // The URL is built by HttpClient.getAppendUrl from the base url and params; any
            // exception on the way is only logged.
            String loadUrl = HttpClient.getAppendUrl(url, params);
            JLog.d(TAG, loadUrl);
            mPopWebView.loadUrl(loadUrl);
        } catch (Exception e) {
            JLog.e(TAG, "error:" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JLog.d(TAG, "resultCode:" + requestCode);
        // Only the pair requestCode 100 with resultCode 200 is handled: the "code" extra is posted
        // with the user's uid and gid to the binding API.
        if (resultCode == 200 && requestCode == 100) {
            if (data != null && JZInfo.getInstance().getUserInfo() != null) {
                UserEntity userInfo = JZInfo.getInstance().getUserInfo();
                String uid = userInfo.getUid();
                String gid = userInfo.getGid();
                String code = data.getStringExtra("code");
                Map<String, Object> params = new HashMap<>();
                // Appending "" turns a missing extra, which is null, into the string "null".
                params.put("code", code + "");
                params.put("uid", uid);
                params.put("gid", gid);
                HttpClient.getInstance().httpPost(getActivity(), JZAPI.API_BINDING, params, new HttpClient.HttpResponseListener() {
                    @Override
                    public void onSucceed(Object response) {
                        String message = "绑定失败";
                        String jsonString = (String) response;
                        try {
                            JSONObject json = new JSONObject(jsonString);
                            JLog.d(TAG, "onActivityResult: json:" + json);
                            // A statusCode above 0 replaces the default failure text with the
                            // server message, and 200 also reloads the page. For example,
                            // {"statusCode":200,"message":"ok"} reloads and shows "ok", while a
                            // missing or zero statusCode keeps the default text.
                            int status = json.optInt("statusCode", 0);
                            String serverMessage = json.optString("message");
                            if (status > 0) {
                                if (status == 200) {
                                    mPopWebView.reload();
                                }
                                message = serverMessage;
                            } else {
                                JLog.e(TAG, "onActivityResult: json error: " + json);
                            }
                        } catch (JSONException e) {
                            JLog.e(TAG, "onActivityResult json error ", e);
                        }
                        JLog.d(TAG, "onActivityResult: toast:" + message);
                        // the message is quoted as a JS string literal so it cannot break out of the script
                        String js = "document.getElementById('bindTips').style.display = 'block';" +
                                "document.getElementById('bindTips').innerHTML=" + JSONObject.quote(message) + ";void(0);";
                        // evaluateJavascript exists from KitKat on; older versions run the same
                        // script through a javascript: URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mPopWebView.evaluateJavascript(js, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {
                            mPopWebView.loadUrl("javascript:" + js);
                        }
                    }

                    @Override
                    public void onFailed(HttpClientError error) {
                        // On failure only a log is written; the page shows no message.
                        JLog.e(TAG, "onActivityResult error: " + error.messages);
                    }
                });
            }
        }
    }


    /**
     * 设置红点数据
     */
    public void setRedDotData(List<RedDotEntity.MenusBean> menuBeans, FloatViewManager floatViewManager) {
        // Null or empty input is ignored, so earlier badge data and the float manager stay in
        // place. Otherwise the list is replaced and service_num takes the "service" menu's count.
        if (menuBeans != null && !menuBeans.isEmpty()) {
            mDotData.clear();
            // The list keeps the caller's bean objects, so later count changes made by showRedDot
            // are visible to the caller too.
            mDotData.addAll(menuBeans);
            mFloatViewManager = floatViewManager;
            for (RedDotEntity.MenusBean dotBean : mDotData) {
                if (TextUtils.equals(TAB_TYPE_KF, dotBean.getMenu())) {
                    service_num = dotBean.getRed_num();
                }
            }
        }
    }

    private void showRedDot(int numType, String menu, int dotNum) {
        // With no badge data nothing changes, and the float manager is never touched; it is set
        // together with the data in setRedDotData.
        if (mDotData.isEmpty()) {
            return;
        }
        for (RedDotEntity.MenusBean dotBean : mDotData) {
            String menu_dot = dotBean.getMenu();
            int red_num = dotBean.getRed_num();
            if (TextUtils.equals(menu_dot, menu)) {
                switch (numType) {
                    case NUM_TYPE_REDUCE:
                        // REDUCE example: stored 5, dotNum 2 gives 3. The result can go below
                        // zero, and the tab then hides its badge like a zero count.
                        red_num = red_num - dotNum;
                        break;
                    case NUM_TYPE_DEFAULT:
                        // DEFAULT reads the unreadCount field rather than dotNum. With unreadCount
                        // 0 and service_num 4 the count becomes 4; with unreadCount 3 and dotNum 3
                        // it becomes 3.
                        if (unreadCount <= 0) {
                            red_num = service_num;
                        } else {
                            red_num = dotNum;
                        }
                        break;
                    case NUM_TYPE_REFRESH:
                        red_num = dotNum;
                        break;
                }

                dotBean.setRed_num(red_num);
            }

            // Every bean, changed or not, is pushed to the tab with the same menu name, so each
            // call redraws all matching tab badges.
            for (TabEntity tabBean : mTabBenList) {
                if (TextUtils.equals(menu_dot, tabBean.getTabName())) {
                    tabBean.setNum(red_num);
                    JTabItem tabItem = mTabLayout.getBottomItem(tabBean.getTabId());
                    if (tabBean.getNum() > 0) {
                        tabItem.setUnreadNum(tabBean.getNum());
                    } else {
                        tabItem.setGone();
                    }
                }
            }
            if (dotBean.getRed_num() > 0) {
                hiedRedPackageDot = false;
            }
        }
        // The floating view's dot is hidden only when no bean has a count above zero after this
        // pass.
        if (hiedRedPackageDot) {
            mFloatViewManager.setDotVisibility(getActivity(), View.INVISIBLE, true);
        } else {
            mFloatViewManager.setDotVisibility(getActivity(), View.VISIBLE, false);
        }
        JLog.d(TAG, "showRedDot:" + numType + ">>>>>menu:" + menu + ">>>>dotNum:" + dotNum + ">>hiedRedPackageDot:" + hiedRedPackageDot);
    }

    public void classStartActivityForResult(Intent intent, int requestCode) {
        // This goes through the host activity, so the result reaches the activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changedLayoutOrientation(newConfig);
    }

    private void changedLayoutOrientation(Configuration newConfig) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Orientation is judged from the display size in pixels, not from newConfig.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Portrait docks the dialog at the bottom, full width, with its height from the
        // "jzyx_popup_dialog_h" dimension. Landscape docks it at the start edge, full height, with
        // its width from "jzyx_popup_dialog_v_w". Each has its own slide animation.
        if (width < height) {
            params.gravity = Gravity.BOTTOM;
            float dialogHeight = mContext().getResources().getDimension(InflaterUtils.getIdByName(mContext(), "dimen", "jzyx_popup_dialog_h"));
            params.height = DensityUtil.dip2px(getActivity(), dialogHeight);
            params.width = width;
            window.setAttributes(params);
            window.setWindowAnimations(InflaterUtils.getIdByName(mContext(), "style", "dialogAnimation_bt"));
        } else {
            params.gravity = Gravity.START;
            float dialogWidth = mContext().getResources().getDimension(InflaterUtils.getIdByName(mContext(), "dimen", "jzyx_popup_dialog_v_w"));
            params.height = height;
            params.width = DensityUtil.dip2px(getActivity(), dialogWidth);
            window.setAttributes(params);
            window.setWindowAnimations(InflaterUtils.getIdByName(mContext(), "style", "dialogAnimation_lr"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        JLog.d(TAG, "onResume");
        // The geometry is applied again on each resume, so the window matches the orientation
        // current at that time.
        configuration = mContext().getResources().getConfiguration();
        changedLayoutOrientation(configuration);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the shared instance lets the next newInstance call build a fresh dialog with
        // new arguments.
        if (popWebViewDialog != null) {
            popWebViewDialog = null;
        }
        mVisibilityListener.visibility(false);
        // Reports the dot flag left by the last showRedDot pass; mVisibilityListener must still be
        // set here.
        mVisibilityListener.dotVisibility(hiedRedPackageDot);

    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    public DialogListener getListener() {
        return mListener;
    }

    public SwitchLoginCallback getSwitchLoginListener() {
        return mSwitchLoginListener;
    }

    public void setSwitchLoginListener(SwitchLoginCallback switchLoginListener) {
        mSwitchLoginListener = switchLoginListener;
    }

    public void setVisibilityListener(VisibilityListener mVisibilityListener) {
        this.mVisibilityListener = mVisibilityListener;
    }

    public void upServiceData() {
        // After 3000 ms on the main thread, the unread count is read again, the service badge is
        // redrawn in DEFAULT mode, and the current tab is reloaded so its unread_num parameter is
        // current.
        Handler handler = new Handler(mContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                hiedRedPackageDot = true;
                unreadCount = Unicorn.getUnreadCount();
                showRedDot(NUM_TYPE_DEFAULT, TAB_TYPE_KF, unreadCount);
                selectTab(mCurrentPosition);
            }
        }, 3000);
    }

    /**
     * Selects and loads each tab whose menu name matches; an unknown name or an empty tab list
     * does nothing.
     */
    public void setCurrentItem(String menu) {
        if (mTabBenList != null && !mTabBenList.isEmpty()) {
            for (TabEntity tabBean : mTabBenList) {
                if (TextUtils.equals(menu, tabBean.getTabName())) {
                    mTabLayout.setCurrentItem(tabBean.getTabId());
                    selectTab(tabBean.getTabId());
                }
            }
        }
    }

    public void refresh() {
        if (mPopWebView != null) {
            mPopWebView.reload();
        }
    }

    /**
     * Falls back from the host activity to the base class's stored context, then to the
     * application, so resource lookups still work when the fragment is detached.
     */
    public Context mContext() {
        if (getActivity() != null) {
            return getActivity();
        }
        if (mContext != null) {
            return mContext;
        }
        return JZYXApplication.getApplication();
    }


}
