/*
 * Bridges the script-side game and the Android SDKs through static methods. Script calls arrive
 * here, and work that touches the login, payment or download SDKs is posted to a main-looper
 * Handler. Results go back through ExportJavaFunction.CallBackToJS under a name that matches the
 * request, such as "login", "pay" or "showVideoAd". initData must run first, because the lifecycle
 * forwarders stay silent until it sets isInit. The static version_status is shared: at 4 the ad
 * entry points skip ads, with the two video calls reporting success at once, and SDKLog reads it
 * to decide whether to log.
 */
package demo.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zensatra.sdk.open.JZYXSDK;
import com.zensatra.sdk.open.PayParams;

import demo.MainActivity;
import demo.gromore.GMAdManager;
import demo.jiuzi.JZSDKManager;
import demo.utils.CommonUtils;
import demo.utils.InstallApkUtils;

import java.util.HashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

public class PlatformManager {

    private static String TAG                                   = "myLog_PlatformManager";
    /**
     * Handler bound to the main looper; methods that post to it return before the SDK call, which
     * then runs on the UI thread in posting order.
     */
    public static  Handler  m_Handler                           = new Handler(Looper.getMainLooper());
    /**
     * Set only by initData and never cleared, so lifecycle events before the first initData call
     * are dropped.
     */
    private static boolean  isInit                              = false;
    /**
     * Read by SDKLog, which prints nothing while it is 1, and by the ad methods, which skip or
     * fake ads at 4; it is also sent to the script side in basicData. It is public and mutable, so
     * any writer changes all of these at once.
     */
    public static  int      version_status                      = 1;
    /**
     * Holds the roleid from the last submitExtraData whose roletype was 3; empty until then.
     */
    public static  String   userID                              = "";

    /**
     * Marks the bridge as initialized and returns basicData as a JSON string, so the script side
     * gets app facts and flags synchronously rather than through a callback.
     */
    public static String initData(){
        isInit = true;
        return CommonUtils.ObjectTojsonStr(PlatformManager.basicData());
    }
    public static void onPause(){
        // Forwards the pause event to the script side as the call string
        // PlatformManager.onPause(); onResume and onDestroy below follow the same pattern behind
        // the same isInit guard.
        if(isInit){
            ConchJNI.RunJS("PlatformManager.onPause()");
        }
    }

    public static void onResume(){
        if(isInit){
            ConchJNI.RunJS("PlatformManager.onResume()");
        }
    }

    public static void onDestroy(){
        if(isInit){
            ConchJNI.RunJS("PlatformManager.onDestroy()");
        }
    }

    /**
     * Gathers app name, version name, version code and channel from the main activity, plus the
     * current version_status; log_status and alert_status are fixed at 0 and 1 here. Every lookup
     * reads from MainActivity.mMainActivity, so that field must be set first.
     */
    private static Map basicData(){
        Activity mainActivity = mainActivity();
        Map map =  new HashMap();
        String app_name = CommonUtils.getAppName(mainActivity);
        map.put("app_name",app_name);
        String app_version_name = CommonUtils.getAppVersionName(mainActivity);
        map.put("app_version_name",app_version_name);
        int app_version_code = CommonUtils.getAppVersionCode(mainActivity);
        map.put("app_version_code",app_version_code);
        String app_channel = CommonUtils.getAppChannel(mainActivity);
        map.put("channel",app_channel);
        map.put("version_status",version_status);
        map.put("log_status",0);       //1 显示日志输出 0不显示
        map.put("alert_status",1);    //1 显示弹框信息 0不显示

        return map;
    }

    //查询设备信息
    public static void systemInfo(String jsonStr){
        // The jsonStr argument is ignored; sizes come from the display metrics in pixels, and the
        // reply under "systemInfo" is a JSON object with deviceType, screenWidth and screenHeight
        // keys.
        int screenWidth = mainActivity().getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
        int screenHeight = mainActivity().getResources().getDisplayMetrics().heightPixels;// 屏幕高度
        Map<String, Object> map= new HashMap<String,Object>();
        map.put("deviceType", "android");
        map.put("screenWidth", screenWidth);
        map.put("screenHeight",screenHeight);
        JSONObject jsonObject = new JSONObject(map);
        String result = jsonObject.toString();
        ExportJavaFunction.CallBackToJS(PlatformManager.class, "systemInfo",result);
    }

    public static void checkLogin(){

    }

    //---------------------------------登录---------------------------------------------

    public static void login(){
        // The SDK login runs on the main thread and this method sends nothing back itself;
        // loginCallback is the path that turns a result map into the "login" reply.
        m_Handler.post(new Runnable(){
            public void run(){
                SDKLog.i(TAG, "login");
                JZYXSDK.login(true);
            }
        });
    }

    /**
     * Serializes the given map to JSON and hands it to the script side as the "login" reply.
     */
    public static void loginCallback(Map map){
        ExportJavaFunction.CallBackToJS(PlatformManager.class, "login",CommonUtils.ObjectTojsonStr(map));
    }

    //---------------------------------支付---------------------------------------------
    public static void pay(final String jsonData){

        // Parsing happens inside the posted Runnable, so jsonData is read on the main thread after
        // pay has returned.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SDKLog.i(TAG,"pay jsonData:"+jsonData);

                // Expected keys are productId, goods_money, goods_name, server_id, server_name,
                // role_id, role_name and extension; fastjson's getIntValue gives 0 for a missing
                // goods_money, and getString gives null for the other missing keys.
                JSONObject obj        = JSONObject.parseObject(jsonData);
                PayParams payParams   = new PayParams();
                payParams.setProductId(     obj.getString("productId"));        // 支付商品id
                payParams.setPrice(         obj.getIntValue("goods_money"));    // 支付金额
                payParams.setProductName(   obj.getString("goods_name"));       // 商品名称
                payParams.setProductDesc(   "");                                // 商品描述
                payParams.setServerId(      obj.getString("server_id"));        // 服务器id
                payParams.setServerName(    obj.getString("server_name"));      // 服务器名称
                // Role level, product description and vip are fixed here rather than read from the
                // request: level 1 and empty strings.
                payParams.setRoleLevel(     1);
                payParams.setRoleId(        obj.getString("role_id"));          // 角色id
                payParams.setRoleName(      obj.getString("role_name"));
                payParams.setVip(           "");                                // 角色vip等级
                payParams.setExtension(     obj.getString("extension"));        // 自定义参数
                // Timestamp in milliseconds as text, taken when the Runnable runs, not when pay
                // was called.
                payParams.setTime(""+ System.currentTimeMillis());              // 时间戳（毫秒）

                JZYXSDK.pay(payParams);
            }
        });
    }

    /**
     * Passes the Boolean itself, not a string, as the "pay" reply.
     */
    public static void payCallBack(Boolean result){
        ExportJavaFunction.CallBackToJS(PlatformManager.class, "pay", result);
    }
    //---------------------------------数据上报---------------------------------------------
    public static void submitExtraData(String data){
        // Runs on the caller's thread, unlike login and pay. The whole parsed object goes to
        // JZSDKManager before roletype is read, so that report happens whatever the roletype is.
        SDKLog.i(TAG,"submitExtraData data = "+data);
        JSONObject obj = JSONObject.parseObject(data);

        //平台SDK  数据收集
        JZSDKManager.getInstance().submitExtraData(obj);

        // roletype must be present and parsed as an Integer for this cast. Only 3 updates userID
        // and starts ad preloading; for example, {"roletype":3,"roleid":"r9"} sets userID to "r9".
        int roletype = (int) obj.get("roletype");

        if (roletype == 3){
            userID = (String) obj.get("roleid");
            //预加载广告
            GMAdManager.preloadAd();
        }
    }
    //---------------------------------下载---------------------------------------------
    public static void downloadApk(final String jsonData){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG,"jsonData:"+jsonData);
                    // Uses org.json rather than fastjson; getString throws when url or name is
                    // missing, which lands in the catch and answers "failed|0".
                    org.json.JSONObject jsonObject = new org.json.JSONObject(jsonData);
                    String url = jsonObject.getString("url");
                    String name = jsonObject.getString("name");
                    Log.d(TAG,"downloadApk url: "+url+", name: "+name);
                    new InstallApkUtils().start(mainActivity(), url, name, new InstallApkUtils.CallBack() {
                        @Override
                        public void result(String status, int progress) {
                            // Each progress report becomes "status|progress", so status s at 40
                            // gives "s|40", the same shape as the failure reply.
                            String result = status+"|"+progress;
                            ExportJavaFunction.CallBackToJS(PlatformManager.class, "downloadApk", result);
                        }
                    });
                }catch (Exception e){
                    Log.e(TAG,"downloadApk "+e);
                    ExportJavaFunction.CallBackToJS(PlatformManager.class, "downloadApk", "failed|0");
                }
            }
        });
    }
    //exitGame
    public static void exitGame(String jsonData){
        try {
            // Needs a "version" key; without it, toString throws, the catch only prints the trace,
            // and the activity stays open. The version is saved before finish so the stored value
            // is in place when the activity closes.
            Map map = CommonUtils.jsonStrToObject(jsonData);
            String version = map.get("version").toString();
            Log.d(TAG,"exitGame version: "+version);
            VersionConfig.setNewGameVersion(mainActivity(), version);
            mainActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //---------------------------------广告---------------------------------------------

    public static void showSplashAd() {
        // Only starts preloading every ad type through GMAdManager.preloadAd; nothing is shown
        // from here.
        GMAdManager.preloadAd();
    }

    public static void showBannerAd(String jsonStr){

        // At version_status 4 banners are skipped; hideBannerAd below has no such check, so hiding
        // always goes through.
        if(4 == version_status) {
            return;
        }

        GMAdManager.showBannerAd();
    }

    public static void hideBannerAd(String jsonStr){
        GMAdManager.hideBannerAd();
    }

    public static void showNativeAd(String jsonStr){
        if(4 == version_status) {
            return;
        }
        GMAdManager.showNativeAd();
    }

    public static void hideNativeAd(String jsonStr){
        if(4 == version_status) {
            return;
        }
        GMAdManager.hideNativeAd();
    }

    public static void showInteractionAd(String jsonStr){

        if(4 == version_status) {
            return;
        }
 		GMAdManager.showInterstitialAd();
	}

	public static void showFullVideoAd(String jsonStr) {

        // At version_status 4 the script side gets "success" without any ad, and with no network
        // it gets "noNet". Otherwise the reply is whatever type GMAdManager's callback reports.
        if(4 == version_status) {
            ExportJavaFunction.CallBackToJS(PlatformManager.class, "showFullVideoAd", "success");
            return;
        }

        if(!CommonUtils.networkConnected(MainActivity.mMainActivity)) {
            ExportJavaFunction.CallBackToJS(PlatformManager.class, "showFullVideoAd", "noNet");
            return;
        }

        GMAdManager.showFullVideoAd(new GMAdManager.CallBack() {
            @Override
            public void onPlayComplete(String type) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "showFullVideoAd", type);
            }
        });

    }


    /**
     * Replies here are JSON strings with a type field, unlike the plain strings of
     * showFullVideoAd. At version_status 4 the reply is a fixed success with ecpm "100", and
     * offline it is {"type":"noNet"}.
     */
    public static void showVideoAd(String videoName){
        SDKLog.d(TAG, "showVideoAd: "+videoName);

        if(4 == version_status) {
            ExportJavaFunction.CallBackToJS(PlatformManager.class, "showVideoAd", "{\"type\":\"success\",\"ecpm\":\"100\"}");
            return;
        }

        if(!CommonUtils.networkConnected(MainActivity.mMainActivity)) {
            SDKLog.i(TAG, "showVideoAd: network is null");
            ExportJavaFunction.CallBackToJS(PlatformManager.class, "showVideoAd", "{\"type\":\"noNet\"}");
            return;
        }


        // The callback's result string is passed on untouched as the "showVideoAd" reply.
        GMAdManager.showRewardVideoAd(videoName,new GMAdManager.CallBack() {
            @Override
            public void onPlayComplete(String result) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "showVideoAd", result);
            }
        });
    }


    /**
     * Reads MainActivity.mMainActivity at each call, so the methods above see whichever activity
     * is stored there at that moment.
     */
    private static Activity mainActivity(){
        return MainActivity.mMainActivity;
    }
}
