/*
 * Hosts the game. onCreate stores this activity in static fields and inflates the layout, then
 * puts a GameView first in game_container. It then initializes the ad SDK, the SDK data and
 * UMManager, in that order. Each lifecycle callback calls super and forwards to JZYXSDK, and
 * resume, pause and destroy also reach PlatformManager.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zensatra.jdbys.R;
import com.zensatra.sdk.open.JZYXSDK;

import demo.game.PlatformManager;
import demo.gromore.GMAdManager;
import demo.jiuzi.JZSDKManager;
import demo.umeng.UMManager;
import layaair.game.browser.GameView;

/**
 * 游戏主界面：承载 LayaAir 游戏视图与 banner 容器，并把生命周期转给 SDK 与游戏
 */
public class MainActivity extends Activity {

    /**
     * Static reference set in onCreate and never cleared here, so it points at the most recently
     * created instance.
     */
    public static MainActivity mMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = this;
        GMAdManager.mActivity = this;
        // After inflating, the GameView goes in at index 0 of game_container, below any children
        // the layout already has.
        setContentView(R.layout.activity_main);
        ((ViewGroup) findViewById(R.id.game_container)).addView(new GameView(this), 0);

        GMAdManager.initSDK(this);
        JZSDKManager.getInstance().initData();
        // preInit must run before init.
        UMManager.getInstance().preInit(this);
        UMManager.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JZYXSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JZYXSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JZYXSDK.onResume(this);
        PlatformManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZYXSDK.onPause(this);
        PlatformManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        JZYXSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK and platform are torn down before super.onDestroy, while the activity is still
        // in a valid state.
        JZYXSDK.onDestroy(this);
        PlatformManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JZYXSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JZYXSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JZYXSDK.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JZYXSDK.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        JZYXSDK.onRestoreInstanceState(savedInstanceState);
    }
}
