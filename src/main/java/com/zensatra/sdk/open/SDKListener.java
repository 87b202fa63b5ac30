/*
 * Callback contract the game implements. Init, login, switch, logout, pay and exit each report a
 * success and a failure. Login, pay and exit also report a cancel. onExitFail carries no message.
 */
package com.zensatra.sdk.open;

/**
 * SDK 回调接口：初始化、登录、切换账号、注销、支付和退出的结果。
 */
public interface SDKListener {

    void onInitSuccess(String message);

    void onInitFail(String message);

    void onLoginSuccess(SDKUser sdkUser);

    void onLoginFail(String message);

    void onLoginCancel();

    void onSwitchSuccess();

    void onSwitchFail(String message);

    void onLogoutSuccess();

    void onLogoutFail(String message);

    void onPaySuccess();

    void onPayFail(String message);

    void onPayCancel();

    void onExitSuccess();

    void onExitFail();

    void onExitCancel();
}
