/*
 * Requests runtime permissions through a builder. with() binds an Activity, permission() sets the
 * list, and request() answers at once when nothing is missing. Otherwise request() adds a headless
 * RequestFragment that asks the system for only the missing permissions. When the system answers,
 * the fragment sorts every requested permission into granted or denied, removes itself and only
 * then calls the callback.
 */
package com.zensatra.common.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：已全部授予时直接回调，否则通过一个无界面的 Fragment 向系统申请缺少的权限，
 * 并把真实的授予 / 拒绝结果回调出去。
 */
public final class XXPermissions {

    private static final String FRAGMENT_TAG = "jzyx_permission_request";
    private static final int REQUEST_CODE = 0x4A5A;

    private final Activity mActivity;
    /**
     * Empty by default, so calling request() without permission() reports an empty granted list
     * with isAll true.
     */
    private String[] mPermissions = new String[0];

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request(OnPermission callback) {
        if (missing(mActivity, mPermissions).isEmpty()) {
            callback.hasPermission(new ArrayList<>(Arrays.asList(mPermissions)), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = mPermissions;
        fragment.mCallback = callback;
        // commitAllowingStateLoss does not throw if the activity state was already saved. The
        // fragment's onCreate then issues the system request.
        mActivity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static boolean hasPermission(Context context, String[] permissions) {
        return missing(context, permissions).isEmpty();
    }

    private static List<String> missing(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) list.add(p);
        }
        return list;
    }

    /**
     * Headless fragment that asks the system for the missing permissions and reports the answer.
     * Public with a no-arg constructor so the framework can recreate it; a recreated one has no
     * request and just removes itself.
     */
    public static final class RequestFragment extends Fragment {

        private String[] mPermissions;
        private OnPermission mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            List<String> missing = missing(getActivity(), mPermissions);
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The callback is cleared after the first delivery, so any later result for this
            // fragment is dropped.
            if (requestCode != REQUEST_CODE || mCallback == null) return;
            List<String> answered = Arrays.asList(permissions);
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            // Loops over the original list, not the answered one, so permissions held before the
            // request still land in granted. Example: asking for CAMERA and RECORD_AUDIO, with
            // CAMERA already held and RECORD_AUDIO refused, calls hasPermission([CAMERA], false)
            // and then noPermission([RECORD_AUDIO], quick).
            for (String p : mPermissions) {
                int i = answered.indexOf(p);
                // A live check or a matching grant result counts as granted. The bounds test
                // guards against grantResults being shorter than permissions, as with an empty
                // result.
                boolean ok = getActivity().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED
                        || (i >= 0 && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (ok) {
                    granted.add(p);
                } else {
                    denied.add(p);
                    // Denied without a rationale to show: the user chose "don't ask again".
                    if (!shouldShowRequestPermissionRationale(p)) quick = true;
                }
            }
            OnPermission callback = mCallback;
            mCallback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) callback.hasPermission(granted, denied.isEmpty());
            if (!denied.isEmpty()) callback.noPermission(denied, quick);
        }
    }
}
