/*
 * Builds and shows alert dialogs themed with the style resource named JZDialog, which is looked up
 * by name through InflaterUtils. dialog returns an unconfigured builder. The two show methods set
 * the message, cancelability and buttons, then create and show the dialog at once, forwarding
 * button taps and dismissal to a caller listener. Each button handler dismisses the dialog before
 * calling its listener method, so onDismiss also fires after a button tap.
 */
package com.zensatra.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

/**
 * 二次处理的对话框
 */
public class JZDialog {
    /**
     * Callback for the two-button dialog; each button method receives the label of the tapped
     * button, and onDismiss runs whenever the dialog closes.
     */
    public interface OnButtonListener {
        void onPositive(String txt);

        void onCancel(String txt);

        void onDismiss();
    }

    public interface OnOneBtnListener {
        void onBtn(String txt);

        void onDismiss();
    }

    public static AlertDialog.Builder dialog(Context context) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, InflaterUtils.getIdByName(context, "style", "JZDialog")));
    }

    /**
     * 有确定和取消两个按钮的对话框
     */
    public static void showBtnTwoDialog(final Context context, boolean cancelable, String message,
                                        final String positiveStr, final String cancelBtnStr,final OnButtonListener onButtonListener) {
        // onButtonListener must be non-null, since every handler calls it directly.
        new AlertDialog.Builder(new ContextThemeWrapper(context, InflaterUtils.getIdByName(context, "style", "JZDialog"))).setCancelable(cancelable).setMessage(message).setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing here triggers the dismiss listener as well, so one tap delivers both
                // onPositive and onDismiss to the listener.
                dialog.dismiss();
                onButtonListener.onPositive(positiveStr);
            }
        }).setNegativeButton(cancelBtnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onButtonListener.onCancel(cancelBtnStr);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onButtonListener.onDismiss();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves every key, back included, to default handling, which
                // closes the dialog only when cancelable is true.
                return false;
            }
        }).create().show();
    }

    /**
     * 有取消按钮的对话框
     */
    public static void showCancelBtnDialog(final Context context, boolean cancelable, String message,final String cancelBtnStr,final OnOneBtnListener onButtonListener) {
        // Only a negative button is set, and a tap on it goes to onBtn with its label, followed by
        // the same dismiss callback.
        new AlertDialog.Builder(new ContextThemeWrapper(context, InflaterUtils.getIdByName(context, "style", "JZDialog"))).setCancelable(cancelable).setMessage(message).setNegativeButton(cancelBtnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onButtonListener.onBtn(cancelBtnStr);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onButtonListener.onDismiss();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        }).create().show();
    }
}
