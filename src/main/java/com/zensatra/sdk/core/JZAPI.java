/*
 * Holds the SDK's server endpoints, interface version numbers and storage names as static
 * constants. Every endpoint except the popup one is the base address plus a relative path, so that
 * base must end with a slash. Both bases can be replaced through the system properties jzyx.api
 * and jzyx.popup, which are read once when the class initializes. The onLine flag only picks the
 * default bases during that initialization, so changing it afterwards leaves every address as it
 * was. The last two constants name the SharedPreferences file and the key whose absence marks a
 * first run.
 */
package com.zensatra.sdk.core;

/**
 * 功能描述: H5SDK接口管理类
 */

public class JZAPI {

    private static final String TAG = "JZAPI";

    //api是否为正式环境(true 为正式环境，false 为测试环境)
    public static boolean onLine = true;

    //API的地址
    public static final String API_JZYX = System.getProperty("jzyx.api", onLine ? "https://h5sdk.sdkvendor.example/" : "http://dev-h5sdk.sdkvendor-dev.example/");

    //SDK版本号
    public static final String SDK_VERSION = "1.1.9.26";
    //登录接口版本号
    public static final String LOGIN_API_VER = "2";
    //获取初始化信息的版本号
    public static final String INIT_API_VER = "1";
    //支付接口版本号
    public static final String PAY_API_VER = "1";
    //隐私协议版本号
    public static final String PRIVACY_VER = "1";

    //api的类型
    public static final String API_TYPE = "nvandroid";

    //===============API 名===============================================

    //初始化登录接口
    public static final String INTERFACE_INIT = API_JZYX + "sdk/device/init";

    //测试上传
    public static final String INTERFACE_SUBMI = API_JZYX + "user/rd";

    //游戏登录接口
    public static final String API_LOGIN = API_JZYX + "s/a";

    //游戏快速登录接口
    public static final String API_AUTOLOGIN = API_JZYX + "auth/quickLogin";

    //游戏充值接口
    public static final String API_PAY = API_JZYX + "s/p";

    //红包领取情况列表
    public static final String API_HB = API_JZYX + "hongbao/lists";

    //个人的红包领取情况
    public static final String API_PERSONAL = API_JZYX + "hongbao/personal";

    //游戏上报接口
    public static final String API_REPORT = API_JZYX + "log/report";

    //三方用户授权
    public static final String API_TRI_AUTH = API_JZYX + "auth/ar";

    //跳动接口
    public static final String API_HEART_BEAT = API_JZYX + "user/xt";

    //隐私协议接口
    public static final String API_PRIVACY = API_JZYX + "privacy/agreement";

    //隐私协议接口
    public static final String API_NEW_PRIVACY = API_JZYX + "privacy/agreement_vendor";

    //数据分析接口
    public static final String API_ANALYTICS = API_JZYX + "analytics";

    //三方绑定接口
    public static final String API_BINDING = API_JZYX + "auth/binding";

    //TapTap信息设置 API
    public static final String API_SETTAP = API_JZYX + "sdk/personal/setTapInfo";

    //TapTap信息获取 API
    public static final String API_GETTAP = API_JZYX + "sdk/personal/getTapInfo";

    //TapTap第三方绑定接口
    public static final String API_QY_UID = API_JZYX + "sdk/personal/qyu";

    //弹窗接口
    public static final String API_POPUP = System.getProperty("jzyx.popup", onLine ? "https://h5serv.sdkvendor.example/sdk/popups" : "http://dev-goapi.sdkvendor-dev.example/sdk/popups");

    //===============API 名(end)===============================================


    /**
     * SDK 参数存放的sharedPreferences 的 name
     */
    public static final String SDK_SP_NAME = "jzgame";

    /**
     * 是否是第一次运行SDK（为空即是第一次运行）
     */
    public static final String SDK_IS_FIRSTRUN = "firstrun";

}
