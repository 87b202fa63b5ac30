/*
 * Shows a centered dialog fragment that hosts a web view loading a given URL, with a JavaScript
 * bridge object exposed to the page under the name "android". The static factory keeps the most
 * recently created instance in a static field and sets its width and height scale, center gravity
 * and outside-touch cancellation. That field is cleared on dismiss only if it still points at the
 * dismissed dialog. The window starts non-focusable, and once shown it becomes focusable and
 * switches to immersive full screen.
 */
package com.zensatra.sdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.JZWebView;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.common.widget.dialog.ViewHandlerListener;
import com.zensatra.sdk.classes.ActiveDialogClass;
import com.zensatra.sdk.open.JZYXApplication;

/**
 * 运营专用窗口
 */
public class ActiveDialog extends BaseDialogFragment<ActiveDialog> {

    public static final String TAG = "ActiveDialog";
    /**
     * Replaced on every newInstance call and cleared in onDismiss, so it tracks only the latest
     * dialog.
     */
    private static ActiveDialog activeDialog;
    private String mUrl;

    /**
     * Each call builds a fresh dialog and overwrites the static reference without touching any
     * earlier instance; showing is left to the caller.
     */
    public static ActiveDialog newInstance(Context context, String url, float widthX, float heightY, boolean touchCancel) {
        JLog.d(TAG, url);
        activeDialog = new ActiveDialog(url);
        activeDialog.setWidthScale(widthX);
        activeDialog.setHeightScale(heightY);
        activeDialog.setKeepWidthScale(true);
        activeDialog.setKeepHeightScale(true);
        activeDialog.setGravity(Gravity.CENTER);
        activeDialog.setCancelableOutside(touchCancel);
        return activeDialog;
    }

    public ActiveDialog(String url) {
        mUrl = url;
    }


    @Override
    protected int layoutRes() {
        // The layout is looked up by resource name through the application context rather than a
        // generated id.
        return InflaterUtils.getLayout(JZYXApplication.getApplication(), "jzyx_active_layout");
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
        // The window stays non-focusable until it is shown; the show listener then clears the flag
        // so the page can take input.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getDialog().getWindow().getDecorView();
                // Hides both status and navigation bars, and the immersive flag keeps them hidden
                // until the user swipes them back.
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        FrameLayout webParent = view.findViewById(InflaterUtils.getIdByName(mContext, "id", "web_parent"));
        // The web view is created in code with the activity context and sized to fill the
        // web_parent container from the layout.
        JZWebView webView = new JZWebView(getActivity());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webParent.addView(webView);

        // The bridge is fetched per activity and pointed back at this dialog before being
        // registered, and registration comes before loadUrl so the page sees it on its first load.
        ActiveDialogClass dialogClass = ActiveDialogClass.getInstance(getActivity());
        dialogClass.setDialog(this);
        webView.addJavascriptInterface(dialogClass, "android");

        webView.loadUrl(mUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The identity check stops a dismissed older dialog from clearing the reference to a newer
        // one.
        if (activeDialog == this) {
            activeDialog = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
