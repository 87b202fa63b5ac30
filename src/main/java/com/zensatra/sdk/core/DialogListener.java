/*
 * Callback for the result of a web dialog: success, failure or cancel.
 */
package com.zensatra.sdk.core;

/**
 * 网页对话框的结果回调。
 */
public interface DialogListener {

    void onSuccess(String result);

    void onFail(String message);

    void onCancel(String message);
}
