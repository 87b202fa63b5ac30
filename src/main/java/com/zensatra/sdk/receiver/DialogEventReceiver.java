/*
 * Receives broadcasts and checks whether the intent's action equals the open-key constant.
 */
package com.zensatra.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialogEventReceiver extends BroadcastReceiver {
    static final String DIALOG_EVEN_KEY_OPEN = "open_67RiUa";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The equals call is made on the constant, so a null action simply fails the match.
        if(DIALOG_EVEN_KEY_OPEN.equals(action)){
        }
    }
}
