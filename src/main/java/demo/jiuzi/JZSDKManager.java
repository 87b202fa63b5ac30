/*
 * Bridges the game to JZYXSDK. initData registers a result listener and a switch-login listener,
 * then initializes the SDK against MainActivity.mMainActivity. Login results are turned into
 * string maps tagged with "type" and passed to PlatformManager.loginCallback, and payment results
 * are reduced to a boolean for PlatformManager.payCallBack. A successful exit sends the user to
 * the home screen. submitExtraData copies a role JSON object into RoleExtraData and submits it.
 */
package demo.jiuzi;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zensatra.sdk.open.JZYXSDK;
import com.zensatra.sdk.open.RoleExtraData;
import com.zensatra.sdk.open.SDKListener;
import com.zensatra.sdk.open.SDKUser;
import com.zensatra.sdk.open.SwitchLoginCallback;

import demo.MainActivity;
import demo.game.PlatformManager;
import demo.game.SDKLog;

import java.util.HashMap;
import java.util.Map;

public class JZSDKManager {

    private static final String TAG = "myLog_JZSDKManager";

    public JZSDKManager() {
    }

    private static JZSDKManager _instance = null;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static JZSDKManager getInstance() {
        if (_instance == null) {
            _instance = new JZSDKManager();
        }
        return _instance;
    }


    private final String gameId = "YOUR_GAME_ID";
    private final String gameKey = "YOUR_GAME_KEY";

    /**
     * Both listeners are set before JZYXSDK.init runs, so results raised during init reach
     * onInitSuccess or onInitFail. MainActivity.mMainActivity must already be assigned when this
     * is called.
     */
    public void initData() {

        /**
         * SDK回调方法
         */
        JZYXSDK.setSDKCallback(new SDKListener() {

            @Override
            public void onInitSuccess(String message) {

                SDKLog.i(TAG, "onInitSuccess 初始化成功：" + message);
            }

            @Override
            public void onInitFail(String message) {

                SDKLog.i(TAG, "onInitFail 初始化失败！msg: " + message);
            }


            @Override
            public void onLoginSuccess(SDKUser sdkUser) {

                // The uid and token are forwarded unchecked; nothing here guards against a null
                // sdkUser.
                String uid = sdkUser.getUserID();
                String token = sdkUser.getToken();
                SDKLog.i(TAG, "onLoginSuccess 登录成功！uid: " + uid);

                // Map contract for loginCallback: "type" is always present, but "uid" and "token"
                // are set only on success.
                Map<String, String> loginDic = new HashMap<>();
                loginDic.put("type", "onLoginSuccess");
                loginDic.put("uid", uid);
                loginDic.put("token", token);

                // 登录成功回调
                PlatformManager.loginCallback(loginDic);
            }

            @Override
            public void onLoginFail(String message) {

                SDKLog.i(TAG, "onLoginFail 登录失败，msg: " + message);

                // Failure and cancel send only the type; the failure message is logged but not
                // forwarded.
                Map<String, String> loginDic = new HashMap<>();
                loginDic.put("type", "onLoginFail");
                PlatformManager.loginCallback(loginDic);
            }

            @Override
            public void onLoginCancel() {

                SDKLog.i(TAG, "onLoginCancel");

                Map<String, String> loginDic = new HashMap<>();
                loginDic.put("type", "onLoginCancel");
                PlatformManager.loginCallback(loginDic);
            }

            @Override
            public void onSwitchSuccess() {

                // Switch and logout results are only logged and do not reach PlatformManager.
                SDKLog.i(TAG, "onSwitchSuccess");
            }

            @Override
            public void onSwitchFail(String message) {

                SDKLog.i(TAG, "onSwitchFail");
            }

            @Override
            public void onLogoutSuccess() {

                SDKLog.i(TAG, "onLogoutSuccess");
            }

            @Override
            public void onLogoutFail(String message) {

                SDKLog.i(TAG, "onLogoutFail onLogoutFail，msg: " + message);
            }

            @Override
            public void onPaySuccess() {

                SDKLog.i(TAG, "onPaySuccess");
                // Only success reports true. Failure and cancel both report false, so the receiver
                // cannot tell them apart.
                PlatformManager.payCallBack(true);
            }

            @Override
            public void onPayFail(String message) {

                SDKLog.i(TAG, "onPayFail");
                PlatformManager.payCallBack(false);
            }

            @Override
            public void onPayCancel() {

                SDKLog.i(TAG, "onPayCancel");
                PlatformManager.payCallBack(false);
            }

            @Override
            public void onExitSuccess() {

                SDKLog.i(TAG, "onExitSuccess 退出游戏！");
                // Launching the home intent moves the app to the background instead of finishing
                // the activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                MainActivity.mMainActivity.startActivity(intent);
            }

            @Override
            public void onExitFail() {

                SDKLog.i(TAG, "onExitFail");
            }

            @Override
            public void onExitCancel() {

                SDKLog.i(TAG, "onExitCancel");
            }
        });
        // This callback only logs; it does not notify PlatformManager of the logout.
        JZYXSDK.setSwitchLoginCallback(new SwitchLoginCallback() {
            @Override
            public void onLogout(String message) {
                SDKLog.i(TAG, "onLogout 登出成功");
            }
        });

        /*
         * 方法名 : init
         * @param 参数1  Activity activity      Activity上下文;
         * @param 参数2 String projectId      游戏projectID;
         * @param 参数3 String projectKey     游戏key;
         * @param 参数4 boolean isDebug      是否开启debug模式
         */
        JZYXSDK.init(MainActivity.mMainActivity, gameId, gameKey, true);

    }


    /**
     * 上报角色数据
     * @param obj:  角色信息
     */
    public void submitExtraData(JSONObject obj){

        // fastjson's JSONObject implements Map<String, Object>, so the same object is read through
        // a map view.
        Map<String, Object> dict_role = obj;

        SDKLog.i(TAG, "submitExtraData");

        try {


            // The input needs an Integer "roletype" and String "roleid", "rolename", "sid" and
            // "sname"; "rolelevel" and "time" can be of any type because toString is called on
            // them. A wrong type throws ClassCastException, and a missing "rolelevel" or "time"
            // throws NullPointerException.
            RoleExtraData roleData = new RoleExtraData();
            ///游戏进度的类型(此参数为int型)
            roleData.setDataType((Integer) dict_role.get("roletype"));
            ///用户游戏中的id
            roleData.setRoleID((String) dict_role.get("roleid"));
            ///用户游戏中的等级
            roleData.setRoleLevel(dict_role.get("rolelevel").toString());
            ///用户游戏中用户名
            roleData.setRoleName((String) dict_role.get("rolename"));
            ///服务器id
            roleData.setServerID((String) dict_role.get("sid"));
            ///服务器名称
            roleData.setServerName((String) dict_role.get("sname"));
            ///角色创建时间
            roleData.setRoleCreatTime(dict_role.get("time").toString());

            JZYXSDK.submitExtraData(roleData);
        } catch (Exception e) {
            // When any field fails, nothing is submitted and only the message is logged.
            SDKLog.i(TAG, "submitExtraData " + e.getMessage());
        }
    }

}
