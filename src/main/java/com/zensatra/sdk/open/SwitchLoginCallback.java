/*
 * One-method callback that receives a message when an account switch logs the user out.
 */
package com.zensatra.sdk.open;

/**
 * 悬浮窗菜单里切换账号时的回调。
 */
public interface SwitchLoginCallback {

    void onLogout(String message);
}
