/*
 * Callback pair for an auth request: authSuccess receives the response text, authFail the error
 * text.
 */
package com.zensatra.sdk.open;

public interface TapInfoCallBack {
    void authSuccess(String response);

    void authFail(String error);
}
