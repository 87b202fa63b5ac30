/*
 * Sets up Umeng analytics and crash reporting. preInit and init both pass the AppKey field and the
 * channel from CommonUtils.getAppChannel. init turns SDK logging on unless
 * PlatformManager.version_status is 1, enables automatic page collection and then registers crash
 * info through crashStatistics. crashInJava raises an uncaught NullPointerException.
 */
package demo.umeng;

import android.content.Context;
import android.os.Bundle;

import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;

import demo.game.PlatformManager;
import demo.game.SDKLog;
import demo.utils.CommonUtils;

public class UMManager {

    public UMManager(){}

    private static UMManager _instance = null;
    public static UMManager getInstance() {
        if (_instance == null) {
            _instance = new UMManager();
        }
        return _instance;
    }

    private String TAG = "myLog_UMManager";


    //友盟-平台
    private String AppKey = "YOUR_UMENG_APPKEY";
    private String Channel = "Umeng";


    public void preInit(Context context){
        SDKLog.i(TAG, "preInit");

        // The channel comes from a string resource and is "" when that resource cannot be read.
        UMConfigure.preInit(context, AppKey, CommonUtils.getAppChannel(context));
    }

    public void init(Context context){
        SDKLog.i(TAG, "init");

        /* LOG日志输出 */
        UMConfigure.setLogEnabled(PlatformManager.version_status != 1);

        /*
         * 初始化
         参数1：当前Context上下文
         参数2：应用申请的Appkey
         参数3：渠道名称
         参数4：设备类型：手机
         参数5：Push推送业务的secret
         */
        UMConfigure.init(context, AppKey, CommonUtils.getAppChannel(context), UMConfigure.DEVICE_TYPE_PHONE ,"");

        // 设置自动采集页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // Crash setup runs only after UMConfigure.init has been called in the same method.
        crashStatistics();

    }

    //崩溃错误数据统计
    public void crashStatistics(){
        //要添加崩溃信息的bundle
        Bundle customInfo = new Bundle();
        // The flag travels as custom crash info through CrashApi's updateCustomInfo.
        customInfo.putBoolean("mCallNativeDefaultHandler",true);
        CrashApi.getInstance().updateCustomInfo(customInfo);
        UMCrash.registerUMCrashCallback(new UMCrashCallback() {
            @Override
            public String onCallback() {
                // Supplies the same fixed string every time the crash SDK calls back.
                return "crash";
            }
        });
    }

    public void crashInJava(){
        SDKLog.i(TAG, "crashInJava");
        String nullString = null;
        // Dereferencing null throws a NullPointerException that is not caught here, so it reaches
        // the registered crash handling.
        nullString.equals("");
    }

}
