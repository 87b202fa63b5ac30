/*
 * Shows a centered dialog fragment hosting a web view whose page calls a CenterDialogClass bridge
 * registered under a caller-chosen name. newInstance keeps one shared instance: it creates the
 * dialog only when none exists, shows it if not already added, and returns it, while onDestroy
 * clears the reference and destroys the web view. The window size is recomputed from dimension
 * resources chosen by dialog type on start, on show and on configuration change. Loading appends a
 * cached cgid to the URL, and tearing down the view may request a registration popup on the main
 * thread.
 */
package com.zensatra.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.JZWebView;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.common.widget.dialog.ViewHandlerListener;
import com.zensatra.sdk.classes.CenterDialogClass;
import com.zensatra.sdk.core.DialogListener;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.InitEntity;
import com.zensatra.sdk.manager.PopupManager;
import com.zensatra.sdk.open.JZYXApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 中心弹窗
 */
public class CenterWebViewDialog extends BaseDialogFragment<CenterWebViewDialog> {

    public static final String TAG = "CenterWebDialog";

    /**
     * Shared instance that newInstance returns while it is non-null; onDestroy resets it.
     */
    private static CenterWebViewDialog centerWebViewDialog;
    /**
     * Types 1 and 3 use the normal center dimens and any other type the larger ones; type 2 is
     * also made non-cancelable, and type 3 wraps the web view in a scroll view.
     */
    public static final int DIALOG_TYPE2 = 2;
    public static final int DIALOG_TYPE1 = 1;
    public static final int DIALOG_TYPE3 = 3;
    public static final String WEB_TYPE_LOGIN = "login";
    public static final String WEB_TYPE_IPAYNOW = "ipaynow";
    public static final String WEB_TYPE_INITDLG = "initdlg";


    private FrameLayout webContainer;
    private String mUrl;
    private final CenterDialogClass mDialogClass;
    private final String mMethod;
    private int mType;
    /**
     * Defaults in dp, overwritten from dimension resources in configurationChanged before they are
     * applied to the window.
     */
    private float dp_h = 520f;
    private float dp_w = 320f;


    private JZWebView mWebView;

    /**
     * Only stores the arguments; the web view is built later in initView.
     */
    public CenterWebViewDialog(String web_url, CenterDialogClass dialogClass, String method, int type) {
        this.mDialogClass = dialogClass;
        this.mMethod = method;
        this.mType = type;
        mUrl = web_url;
    }

    @Override
    protected int layoutRes() {
        // The layout id is resolved by name through the mContext() fallback chain, so it works
        // before an activity is attached.
        return InflaterUtils.getIdByName(mContext(), "layout", "jzyx_center_webview_dialog");
    }

    @Override
    protected ViewHandlerListener viewHandler() {
        return null;
    }

    @Override
    protected View layoutView() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only type 2 blocks both general cancel and outside-touch cancel.
        if (mType == DIALOG_TYPE2) {
            setCancelableAll(false);
            setCancelableOutside(false);
        }
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Returns early when no dialog exists yet; otherwise it picks dimens by type, converts them
     * with dip2px and writes them into the window attributes.
     */
    private void configurationChanged(Context context) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        // Type selection: 1 or 3 reads jzyx_center_dialog_h/w, while 2 or any unknown value reads
        // the larger pair.
        if (mType == DIALOG_TYPE1 || mType == DIALOG_TYPE3) {
            dp_h = context.getResources().getDimension(InflaterUtils.getIdByName(context, "dimen", "jzyx_center_dialog_h"));
            dp_w = context.getResources().getDimension(InflaterUtils.getIdByName(context, "dimen", "jzyx_center_dialog_w"));
        } else {
            dp_h = context.getResources().getDimension(InflaterUtils.getIdByName(context, "dimen", "jzyx_larger_center_dialog_h"));
            dp_w = context.getResources().getDimension(InflaterUtils.getIdByName(context, "dimen", "jzyx_larger_center_dialog_w"));
        }

        params.gravity = Gravity.CENTER;
        params.height = DensityUtil.dip2px(context, dp_h);
        params.width = DensityUtil.dip2px(context, dp_w);
        window.setAttributes(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared reference lets the next newInstance call build a fresh dialog.
        if (centerWebViewDialog != null) {
            centerWebViewDialog = null;
        }
        // The web view is destroyed after the fragment and its reference dropped so it is not
        // reused.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView.destroyDrawingCache();
            mWebView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the window size after a rotation or other configuration change.
        configurationChanged(mContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing also runs on start, so the window has its intended size before the show listener
        // fires.
        configurationChanged(mContext());
    }

    /**
     * When an instance already exists, the new url, bridge, method and type are ignored and the
     * existing dialog is returned, shown again only if it is not currently added.
     */
    public static CenterWebViewDialog newInstance(Activity activity, String web_url, CenterDialogClass dialogClass, String method, int type) {
        if (centerWebViewDialog == null) {
            centerWebViewDialog = new CenterWebViewDialog(web_url, dialogClass, method, type);
            centerWebViewDialog.setFragmentManager(activity.getFragmentManager());
        }
        if (!centerWebViewDialog.isAdded()) {
            centerWebViewDialog.show();
        }
        return centerWebViewDialog;
    }


    @Override
    public void initView(View view) {
        // The container must be found before initWebView, which adds the web view to it; the
        // bridge is then pointed at this dialog.
        webContainer = view.findViewById(InflaterUtils.getIdByName(mContext(), "id", "center_webView_layout"));
        initWebView();
        mDialogClass.setDialog(this);
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                configurationChanged(mContext());
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard work with inputs in the
                // page.
                Objects.requireNonNull(getDialog().getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the init info marks registration popups, the popup request is posted to the main
        // looper so it runs after this teardown finishes.
        InitEntity initInfo = JZInfo.getInstance().getInitInfo();
        if (initInfo != null && initInfo.getReg_popup() == PopupManager.POPUP_TYPE_REG) {
            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    JZCore.getInstance().requestPopup(PopupManager.POPUP_TYPE_REG);
                }
            });
        }
    }

    /**
     * 窗口取消时调用
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs only on a cancel such as back or an outside touch, not on a plain dismiss.
        if (mCancelListener != null) {
            mCancelListener.cancel();
        }
    }


    private CancelListener mCancelListener;

    private void initWebView() {
        mWebView = new JZWebView(mContext());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Requesting focus on touch down or up lets page inputs get keyboard focus; returning
        // false leaves the touch to the web view.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });

        // When the web view asks to go back, the URL is reloaded with a Referer header if one is
        // stored, or plainly otherwise.
        mWebView.setWebReturnBackListener(new JZWebView.ReturnBackListener() {
            @Override
            public void returnBack(WebView webView, String url) {
                String referer = JZInfo.getInstance().getReferer();
                if (!TextUtils.isEmpty(referer)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Referer", referer);
                    webView.loadUrl(url, map);
                } else {
                    webView.loadUrl(url);
                }
            }
        });
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setEnabled(true);
        // Type 3 puts the web view inside a NestedScrollView that fills its viewport, so tall
        // pages scroll inside the dialog.
        if (mType == DIALOG_TYPE3) {
            NestedScrollView scroll = new NestedScrollView(mContext());
            scroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            scroll.setFillViewport(true);
            scroll.addView(mWebView);
            webContainer.addView(scroll);
        } else {
            webContainer.addView(mWebView);
        }
        // The bridge is registered under mMethod before the first load, so the page can reach it
        // immediately.
        mWebView.addJavascriptInterface(mDialogClass, mMethod);
        loadPageUrl(mUrl);
    }

    /**
     * Requires mWebView to exist, so it works only between initView and onDestroy. The cgid is
     * appended with "&", which expects the URL to already carry a query: "page?a=1" with cgid
     * "abc" becomes "page?a=1&cgid=abc". An empty cgid leaves the URL unchanged and is only
     * logged.
     */
    public void loadPageUrl(String url) {
        String cgid = CacheHelper.getInstance().getCgid();
        if (!TextUtils.isEmpty(cgid)) {
            url = url + "&cgid=" + cgid;
        } else {
            JLog.d(TAG, "cgid is null");
        }
        mWebView.loadUrl(url);
    }


    private DialogListener mListener;

    public void setListener(DialogListener mListener) {
        this.mListener = mListener;
    }

    public DialogListener getListener() {
        return mListener;
    }

    public void setCancelListener(CancelListener listener) {
        this.mCancelListener = listener;
    }

    /**
     * Prefers the attached activity, then the base class context, then the application, so callers
     * get a non-null context before attachment or after detachment.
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

    /**
     * Callback fired from onCancel when the user cancels the dialog.
     */
    public interface CancelListener {
        void cancel();
    }
}
