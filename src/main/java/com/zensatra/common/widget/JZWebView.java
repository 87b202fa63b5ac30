/*
 * Web view for external payment pages that routes each link the page asks to open. Payment-app
 * schemes go to the installed app or, when it is absent, to a dialog offering a download page.
 * http links go to a ReturnBackListener when one is set, or load in place. initView wires the page
 * client, a chrome client that logs titles, the settings, a download listener and a loading layout
 * that is shown from page start until page finish. App launches and downloads go through
 * startActivity as ACTION_VIEW intents.
 */
package com.zensatra.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.utils.JZDialog;

/**
 * 针对外链支付的自定义WebView
 *
 */
public class JZWebView extends WebView {

    private static String TAG = "JZWebView";
    /**
     * Optional and may be null; when set, it receives http links instead of this view loading
     * them.
     */
    private ReturnBackListener mReturnBackListener;
    /**
     * Loading overlay inflated in initView and added as a child; it is shown when a page starts
     * and hidden when it finishes.
     */
    private View mProgressLayout;

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            JLog.d(TAG, "shouldOverrideUrlLoading:" + url);
            if (getContext() != null) {
                return handleThirdApp(view, getContext(), url);
            } else {
                // Without a context no app can be launched and no dialog shown, so the URL is just
                // loaded here.
                view.loadUrl(url);
                return true;
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mProgressLayout != null) {
                mProgressLayout.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            JLog.d(TAG, "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // Hiding only when visible leaves the overlay alone on repeated finish callbacks.
            if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
                mProgressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            JLog.d(TAG, errorCode + "\n" + description + "\n" + failingUrl);
            // Only the disconnected-network error is shown to the user, as a long toast; all other
            // errors are just logged.
            if (TextUtils.equals("net::ERR_INTERNET_DISCONNECTED", description)) {
                Toast.makeText(getContext(), "网络链接错误", Toast.LENGTH_LONG).show();
            }
        }
    };

    public JZWebView(Context context) {
        super(context);
        initView(context);
    }


    public JZWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JZWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, android.R.attr.webViewStyle);
        initView(context);
    }


    private void initView(final Context context) {

        // Inflated with no parent and given match-parent frame params, so once it is added as a
        // child it covers the web view.
        mProgressLayout = LayoutInflater.from(context).inflate(InflaterUtils.getLayout(context, "jzyx_loading_layout"), null);
        mProgressLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mProgressLayout);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                JLog.d(TAG, "onReceivedTitle:" + title);
            }
        });
        setWebViewClient(mWebViewClient);
        initWebSetting();
        //下载链接交给外部应用打开
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                JLog.d(TAG, "开始下载");
                // The download does not happen in-app; the URL is handed to whatever activity
                // handles it.
                startActivity(context, url);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        WebSettings webSettings = getSettings();
        //允许使用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //允许使用ContentProvider
        webSettings.setAllowContentAccess(true);
        //允许使用FileAccess
        webSettings.setAllowFileAccess(true);
        //不允许File对File操作
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        JLog.i("databasepath", webSettings.getDatabasePath());
        //是否调整到webview的自适应大小
        webSettings.setUseWideViewPort(true);
        //页面缩放至适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //设置webview进行缩放状态
        webSettings.setSupportZoom(false);
        //缓存和app数据
        String cachePath = getContext().getFilesDir().getAbsolutePath() + "/jzwebcache";
        webSettings.setDatabaseEnabled(true);
        JLog.i("cachePath", cachePath);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // The cache mode is chosen once, from the network state at setup time, and is not changed
        // if connectivity changes later.
        if (DeviceUtil.isNetWorkAvailable(getContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//有网络时使用默认缓存策略
        } else { //如果用户没有网络则优先加载缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置图片自动加载
        webSettings.setLoadsImagesAutomatically(true);
        //设置是否允许JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //5.0以上按兼容模式处理HTTP和HTTPS混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        //开启硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Returns true on every path, so the web view never loads the URL itself; a URL matching none
     * of the prefixes is neither loaded nor launched.
     */
    private boolean handleThirdApp(WebView webView, final Context context, final String url) {
        if (url.startsWith("alipays") || url.startsWith("alipay")) {
            // If the app is installed, the scheme URL is opened directly; otherwise a two-button
            // dialog offers to open the download page.
            if (hasPackage(context, "com.eg.android.AlipayGphone")) {
                startActivity(context, url);
            } else {
                JZDialog.showBtnTwoDialog(context, true, context.getString(InflaterUtils.getIdByName(context, "string", "no_alipay_client")),
                        context.getString(InflaterUtils.getIdByName(context, "string", "install")),
                        context.getString(InflaterUtils.getIdByName(context, "string", "cancel")),
                        new JZDialog.OnButtonListener() {
                            @Override
                            public void onPositive(String etxt) {
                                Uri uri = Uri.parse("https://d.alipay.com");
                                startActivity(context, uri.toString());
                            }

                            @Override
                            public void onCancel(String etxt) {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }
            return true;
        } else if (url.startsWith("weixin://wap/pay?")) {
            if (hasPackage(context, "com.tencent.mm")) {
                startActivity(context, url);
            } else {
                JZDialog.showBtnTwoDialog(context, true, context.getString(InflaterUtils.getIdByName(context, "string", "no_wx_client")),
                        context.getString(InflaterUtils.getIdByName(context, "string", "install")),
                        context.getString(InflaterUtils.getIdByName(context, "string", "cancel")),
                        new JZDialog.OnButtonListener() {
                            @Override
                            public void onPositive(String etxt) {
                                Uri uri = Uri.parse("https://weixin.qq.com/cgi-bin/readtemplate?t=w_down");
                                startActivity(context, uri.toString());
                            }

                            @Override
                            public void onCancel(String etxt) {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }
            return true;
        } else if (url.startsWith("http") || url.startsWith("https")) {
            // With a listener, the URL is handed over and not loaded, so the listener takes over
            // navigation.
            if (null != mReturnBackListener) {
                mReturnBackListener.returnBack(webView, url);
            } else {
                webView.loadUrl(url);
            }
            return true;
        }
        return true;
    }

    /**
     * A null context or empty name gives false. Otherwise the package is looked up, and
     * NameNotFoundException means it is not installed. The flag only changes what extra info is
     * fetched.
     */
    private boolean hasPackage(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * NEW_TASK lets the call work when the context is not an activity. Any failure, such as no app
     * handling the URI, is caught and ignored so the web view keeps running.
     */
    private void startActivity(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Replaces any earlier listener; passing null makes http links load in this view again.
     */
    public void setWebReturnBackListener(ReturnBackListener returnBackListener) {
        mReturnBackListener = returnBackListener;
    }

    /**
     * Callback that receives this web view and the http URL it was asked to open.
     */
    public interface ReturnBackListener {
        void returnBack(WebView webView, String url);
    }
}
