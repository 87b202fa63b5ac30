// Small working replacement for the Qiyu customer-service SDK: keeps the init state and the
// user, counts messages waiting for the user, and the service screen (a plain dialog on the
// Activity) shows and reads them.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {

    private static final String TAG = "Unicorn";

    private static String appKey;
    private static String userId;
    private static final List<String> unread = new ArrayList<>();

    public static boolean init(Context context, String key) {
        appKey = key;
        Log.d(TAG, "init appKey " + key);
        return true;
    }

    public static boolean isInit() {
        return appKey != null;
    }

    public static boolean setUser(String uid) {
        if (!TextUtils.equals(userId, uid)) {
            synchronized (unread) {
                unread.clear();
            }
        }
        userId = uid;
        return true;
    }

    public static void logout() {
        userId = null;
        synchronized (unread) {
            unread.clear();
        }
    }

    public static int getUnreadCount() {
        synchronized (unread) {
            return unread.size();
        }
    }

    /** A message from the service staff arrives for the current user. */
    public static void receive(String msg) {
        synchronized (unread) {
            unread.add(msg);
        }
    }

    public static void openServiceActivity(Context context, String title, String groupId) {
        String text;
        synchronized (unread) {
            text = unread.isEmpty() ? "" : TextUtils.join("\n", unread);
            unread.clear();
        }
        Log.d(TAG, "open service " + title + " group " + groupId + " user " + userId);
        if (context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
