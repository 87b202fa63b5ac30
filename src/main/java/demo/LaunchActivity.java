/*
 * Splash screen that, when gotoGame is called, shows the splash ad and finishes itself.
 */
package demo;

import com.zensatra.sdk.open.SplashActivity;

import demo.gromore.GMAdManager;

/**
 * 启动页：隐私协议与权限由 SplashActivity 处理，结束后经开屏广告进入游戏
 */
public class LaunchActivity extends SplashActivity {

    @Override
    public void gotoGame() {
        GMAdManager.showSplashAd(this);
        finish();
    }
}
