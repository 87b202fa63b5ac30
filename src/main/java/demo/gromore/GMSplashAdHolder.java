/*
 * Launch activity that shows a splash ad and then hands over to MainActivity. onCreate builds the
 * listeners and posts the load onto the container, so the ad loads after layout. A successful load
 * shows the ad in the container. A load failure, timeout, show failure, skip or dismiss all end in
 * goToMainActivity, which starts the main screen and finishes this one. Lifecycle flags handle
 * leaving the screen: onPause and onStop set flags that make onResume go to main, and a dismiss
 * that arrives while paused is left for onResume.
 */
package demo.gromore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.zensatra.jdbys.R;

import demo.MainActivity;
import demo.game.SDKLog;

/**
 * 开屏广告页面，广告结束后进入主界面
 */
public class GMSplashAdHolder extends Activity {
    private static String TAG = "myLog_GMSplashAdHolder";

    private FrameLayout mSplashContainer;

    private GMSplashAd mSplashAd;

    private GMSplashAdLoadCallback mSplashAdLoadCallback;
    private GMSplashAdListener mSplashAdListener;

    /**
     * Set in onStop, so returning from a stopped state goes straight to the main screen.
     */
    private boolean mForceGoMain;

    /**
     * Set in onPause. While it is true, onAdDismiss does nothing and onResume navigates instead.
     */
    private boolean onPaused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mSplashContainer = findViewById(R.id.splash_container);

        // Without an intent nothing is loaded and no path to the main screen is started from here.
        if (getIntent() == null) return;
        initListener();
        mSplashContainer.post(new Runnable() {
            @Override
            public void run() {
                // 在容器渲染完毕再加载开屏广告
                loadSplashAd();
            }
        });
    }

    /**
     * 初始化开屏广告的监听器
     */
    private void initListener() {
        mSplashAdLoadCallback = new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                // The load failure moves to the main screen first and then logs the per-network
                // load details, if the ad object exists.
                SDKLog.e(TAG, "load splash ad error : " + adError.code + ", " + adError.message);
                goToMainActivity();
                if (mSplashAd != null) {
                    SDKLog.d(TAG, "ad load infos: " + mSplashAd.getAdLoadInfoList().toString());
                }
            }

            @Override
            public void onSplashAdLoadSuccess() {
                if (mSplashAd != null) {
                    // Renders the loaded ad into the container laid out in onCreate.
                    mSplashAd.showAd(mSplashContainer);
                    SDKLog.i(TAG, "load splash ad success ");
                }
            }

            @Override
            public void onAdLoadTimeout() {
                // A timeout goes to the main screen, as a load failure does.
                SDKLog.i(TAG, "onAdLoadTimeout");
                goToMainActivity();
            }
        };

        mSplashAdListener = new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                SDKLog.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdShow() {
                SDKLog.d(TAG, "onAdShow");
                if (mSplashAd != null) {
                    GMAdManager.getEcpm(mSplashAd.getPreEcpm());
                }
            }

            @Override
            public void onAdShowFail(AdError adError) {
                SDKLog.d(TAG, "onAdShowFail");
                goToMainActivity();
            }

            @Override
            public void onAdSkip() {
                SDKLog.d(TAG, "onAdSkip");
                goToMainActivity();
            }

            @Override
            public void onAdDismiss() {
                SDKLog.i(TAG, "onAdDismiss: onPause = " + onPaused);
                // A dismiss while paused is ignored; navigation then happens in onResume when the
                // user returns.
                if (onPaused) {
                    return;
                }

                goToMainActivity();
            }
        };
    }

    private void loadSplashAd() {
        SDKLog.i(TAG, "loadSplashAd");
        // 创建开屏广告请求参数AdSlot
        mSplashAd = new GMSplashAd(this, GMAdManager.splashId());
        // The show listener is attached before the load, so events that follow a successful load
        // are received.
        mSplashAd.setAdSplashListener(mSplashAdListener);
        // The 4000 ms timeout bounds the wait; on expiry onAdLoadTimeout sends the user to the
        // main screen.
        GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(1080, 1920) // 单位px
                .setMuted(false)
                .setTimeOut(4000)
                .setSplashButtonType(2)
                .setDownloadType(1)
                .build();
        // A network request built from GMAdManager's splash app id and ad unit id goes along with
        // the slot.
        PangleNetworkRequestInfo pangleNetworkRequestInfo = new PangleNetworkRequestInfo(GMAdManager.splashTTAppId(), GMAdManager.splashTTAdnId());
        mSplashAd.loadAd(adSlot, pangleNetworkRequestInfo, mSplashAdLoadCallback);

    }

    @Override
    protected void onResume() {
        if (mForceGoMain) {
            goToMainActivity();
        } else if (onPaused) {
            goToMainActivity();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    /**
     * 释放开屏广告
     */
    @Override
    protected void onDestroy() {
        // Releases the ad and clears its views, but only if a load was started.
        super.onDestroy();
        if (mSplashAd != null) {
            mSplashAd.destroy();
            mSplashContainer.removeAllViews();
        }
    }

    private void goToMainActivity() {
        SDKLog.d(TAG, "goToMainActivity");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // Zero animations make the switch to the main screen look seamless, and finish removes the
        // splash from the back stack.
        overridePendingTransition(0, 0);
        mSplashContainer.removeAllViews();
        finish();
        SDKLog.d(TAG, "finish");
    }
}
