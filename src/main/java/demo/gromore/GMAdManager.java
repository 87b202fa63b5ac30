/*
 * Static front for the GroMore mediation ads. initSDK initializes the SDK once, preloadAd asks
 * each ad holder to load ahead, and the show and hide calls pass straight to the matching holder
 * class. Video calls carry a CallBack whose onPlayComplete string is what the caller relays.
 * Ad-unit IDs come from SDKConfig through small accessors, and the saved time and login-day
 * counters live in DataStorage under mActivity.
 */
package demo.gromore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.qq.e.R;

import demo.game.SDKConfig;
import demo.game.SDKLog;
import demo.gromore.util.CurrencyMgr;
import demo.gromore.util.DataStorage;

public class GMAdManager {

    /**
     * Type codes read by adName; any other code gives an empty name.
     */
    public static final int    AD_TYPE_REWARD          = 1; // 激励视频
    public static final int    AD_TYPE_SPLASH          = 2; // 开屏
    public static final int    AD_TYPE_INTERSTITIAL    = 3; // 插屏
    public static final int    AD_TYPE_NATIVE          = 4; // 信息流
    public static final int    AD_TYPE_FULL            = 5; // 全屏视频
    public static final int    AD_TYPE_BANNER          = 6; // BANNER
    //ad group type
    public static final String AD_GROUP_TYPE_A         = "a";
    public static final String AD_GROUP_TYPE_B         = "b";
    public static final String AD_GROUP_TYPE_C         = "c";

    /**
     * These status strings are public and not final, so a write here changes them for every
     * reader.
     */
    public static        String STATUS_FAIL            = "fail";
    public static        String STATUS_SUCCESS         = "success";
    public static        String STATUS_LOADING         = "loading";


    public static        String TAG                    = "myLog_GMAdManager";
    /**
     * mActivity is the context for every DataStorage read and write below; mContext is set by the
     * first initSDK call.
     */
    public static Activity mActivity;
    public static Context  mContext;
    /**
     * Set before initialize runs, so a call that throws is not retried by later initSDK calls.
     */
    private static boolean isInitSdk                   = false;
    /**
     * Builds a new array on each call, so callers may change it without touching the group
     * constants.
     */
    public static        String[] group(){
        return new String[] { AD_GROUP_TYPE_A, AD_GROUP_TYPE_B, AD_GROUP_TYPE_C };
    }
    //rewardID
    public static        String   rewardId(){ return SDKConfig.gm_rewardId; };
    //fullVideoId
    public static        String[] fullVideoId(){ return SDKConfig.gm_fullVideoId; };

    //interstitialID
    public static        String[] interstitialId(){ return SDKConfig.gm_interstitialId; };
    //interstitialIDFull
    public static        String[] interstitialFullId(){ return SDKConfig.gm_interstitialFullId; };

    //nativeID
    public static        String[] nativeId(){ return SDKConfig.gm_nativeId; };
    //nameBanner
    public static        String[] bannerId(){ return SDKConfig.gm_bannerId; };
    //nameSplash
    public static        String   splashId(){ return SDKConfig.gm_splashId; };

    //csjSplash
    public static        String   splashTTAppId(){ return SDKConfig.tt_splash_appId; };
    /**
     * Like the accessors above, returns the SDKConfig field itself, so the array results are the
     * live config arrays and writes to them change SDKConfig.
     */
    public static        String   splashTTAdnId(){ return SDKConfig.tt_splash_adnId; };

    /**
     * Last reward-video name given to showRewardVideoAd; each call overwrites it, and it stays
     * after the ad ends.
     */
    public static String rewardVideoName = "";

    /*
     *  初始化sdk
     */
    public static void initSDK(Context context) {
        // Only the first call stores the context and initializes; later calls, even with another
        // context, do nothing.
        if (!isInitSdk) {
            mContext = context;
            isInitSdk = true;
            try {
                GMMediationAdSdk.initialize(context, buildConfig(context));
            } catch (Exception e) {
                e.printStackTrace();
                SDKLog.e(TAG, "initSDK Exception "+e);
            }
        }
    }

    //构建 GroMore SDK 初始化配置
    private static GMAdConfig buildConfig(Context context) {
        // Built from SDKConfig.gm_appId, the app_name string resource and the Android ID from
        // CurrencyMgr as publisher device id; debug is on, and the privacy hook lets the SDK read
        // phone state.
        return new GMAdConfig.Builder()
                .setAppId(SDKConfig.gm_appId)
                .setAppName(context.getString(R.string.app_name))
                .setDebug(true)
                .setPublisherDid(CurrencyMgr.getAndroidId(context))
                .setOpenAdnTest(false)
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false) //穿山甲支付
                        .setTitleBarTheme(0)//穿山甲落地页主题（标题栏）
                        .setAllowShowNotify(true)//穿山甲是否允许sdk展示通知栏提示
                        .setAllowShowPageWhenScreenLock(true)//穿山甲是否允许sdk在锁屏页面展示广告
                        .setDirectDownloadNetworkType(4, 3)//穿山甲允许直接下载的网络模式
                        .setIsUseTextureView(true)//使用TextureView控件播放视频
                        .setNeedClearTaskReset()
                        .setKeywords("")//广告关键词
                        .build())
                .setPrivacyConfig(new GMPrivacyConfig() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        //允许媒体获取手机状态
                        return true;
                    }
                })
                .build();
    }

    //---------------------------------------------------------------------------------
    public static void onPause(){
    }

    public static void onResume(){
    }

    //---------------------------------------------------------------------------------

    public static void preloadAd() {
        SDKLog.i(TAG,"preloadAd");
        // A fixed segment id is passed for the user-property update before the holders start
        // loading; they are asked in the order reward, banner, native, interstitial, full video.
        String segmentId = "taptap";
        //更新数据上报的用户属性
        updateUserInfoForSegment(segmentId);

        //预加载
        GMRewardAdHolder.getInstance().preloadAd();
        GMBannerAdHolder.preloadAd();
        GMNativeAdHolder.preloadAd();
        GMInterstitialAdHolder.preloadAd();
        GMFullVideoAdHolder.preloadAd();
    }

    public static void showSplashAd(Context context) {
        // The splash is a separate Activity started from the given context, not a holder call like
        // the others.
        context.startActivity(new Intent(context, GMSplashAdHolder.class));
    }

    public static void showNativeAd() {
        GMNativeAdHolder.showNativeAd();
    }



    public static void hideNativeAd() {
        GMNativeAdHolder.hideNativeAd();
    }

    public static void hideBannerAd(){
        GMBannerAdHolder.hideBannerAd();
    }

    public static void showInterstitialAd() {
        GMInterstitialAdHolder.showInterstitialAd();
    }

    public static void showBannerAd() {
        GMBannerAdHolder.showBanner();
    }

    public static void showFullVideoAd(CallBack callBack) {
        GMFullVideoAdHolder.showFullVideoAd(callBack);
    }

    //激励视频调用
    public static void showRewardVideoAd(String rewardVideoName,CallBack callBack){
        SDKLog.d(TAG, "showRewardVideoAd: "+rewardVideoName);
        // Stored before showRewardAd is called, so anything reading rewardVideoName during the
        // show sees this request's name.
        GMAdManager.rewardVideoName = rewardVideoName;
        GMRewardAdHolder.getInstance().showRewardAd(callBack);
    }

    /**
     * One-method callback; PlatformManager relays the string given to onPlayComplete unchanged as
     * its reply.
     */
    public interface CallBack {
        void onPlayComplete(String type);
    }


    /**
     * Turns an eCPM string into a float, treating "-1", "-2" and "-3" as 0 and returning 0
     * whenever parsing throws, including for null. For example, "12.5" gives 12.5, "-2" gives 0
     * and "abc" gives 0.
     */
    public static float getEcpm(String ecpm){
        try{
            return Float.parseFloat(
                    "-1".equals(ecpm) || "-2".equals(ecpm) || "-3".equals(ecpm) ? "0" : ecpm
            );
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Compares the stored save_time with nowTime by calendar date through CurrencyMgr, where a
     * difference of 0 means the same day. On any other difference, or if the comparison throws, it
     * stores nowTime and raises video_login_day by one. With a stored count of 5, a call on a
     * later date gives 6 and returns false, and a second call that same date returns true and
     * leaves 6.
     */
    private static boolean checkIsToday(long nowTime){
        boolean result = false;

        try{
            String saveTime = CurrencyMgr.timeStampDate(getSaveTime());
            String nowTimeStr = CurrencyMgr.timeStampDate(nowTime);

            //日期得到天数
            int day = CurrencyMgr.differentDays(saveTime,nowTimeStr);

            result = (day == 0);

            SDKLog.d(TAG,"checkIsToday 检测是否是新一天 "+!result+" day:"+day+" saveTime"+saveTime+" nowTime"+nowTimeStr);

        }catch(Exception e){
            e.printStackTrace();
            SDKLog.e(TAG,"checkIsToday Exception "+e);
        }

        //判断是否是新的一天
        if(!result) {

            setSaveTime(nowTime);
            setLoginDay(getLoginDay()+1);
        }

        return result;
    }

    private static void setSaveTime(long time){
        try{
            DataStorage.put(mActivity,"save_time",time);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static long getSaveTime(){
        // 0 is kept if the read throws, and the same 0 is the default handed to DataStorage.
        long time = 0;
        try{
            time = (long) DataStorage.get(mActivity,"save_time",(long) 0);
        }catch (Exception e){
            e.printStackTrace();
        }

        return time;
    }

    private static void setLoginDay(int day){
        try{
            DataStorage.put(mActivity,"video_login_day",day);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static int getLoginDay(){
        int day = 0;
        try{
            Object obj =DataStorage.get(mActivity,"video_login_day",0);
            // A null result counts as 0 days.
            day = (obj == null ?  0 : (int)obj);
        }catch (Exception e){
            e.printStackTrace();
        }

        return day;
    }

    /**
     * Gives the display label for an AD_TYPE_* code, empty for codes outside 1 to 6.
     */
    private static String adName(int type){
        String name = "";

        switch (type){
            case AD_TYPE_REWARD: //激励视频
                name = "激励视频" ;
                break;

            case AD_TYPE_SPLASH: //开屏
                name = "开屏";
                break;

            case AD_TYPE_INTERSTITIAL: //插屏
                name = "插屏";
                break;

            case AD_TYPE_NATIVE: //信息流
                name = "信息流";
                break;

            case AD_TYPE_FULL: //全屏视频
                name = "全屏视频";
                break;

            case AD_TYPE_BANNER: //BANNER
                name = "BANNER";
                break;
        }

        return name;
    }

    /**
     * Maps placement codes 3, 1 and 7 to fixed network display names; any other code gives an
     * empty string.
     */
    public static String getRitPlacementName(int placement){
        if(placement == 3){
            return "优量汇";
        }else if(placement == 1){
            return "穿山甲";
        }else if(placement == 7){
            return "快手";
        }else{
            return "";
        }
    }


    //根据用户分层标签，更新当前设置属性值
    private static void updateUserInfoForSegment(String segmentId) {
    }
}
