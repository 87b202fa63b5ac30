/*
 * Wraps android.util.Log so that each level writes only when PlatformManager.version_status is not
 * 1. At the default of 1 all SDKLog output is dropped, while direct Log calls elsewhere still
 * print.
 */
package demo.game;

import android.util.Log;

public class SDKLog {

    public static void v(String tag, String msg) {
        if(1 != PlatformManager.version_status) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if(1 != PlatformManager.version_status){
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(1 != PlatformManager.version_status) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if(1 != PlatformManager.version_status) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(1 != PlatformManager.version_status) {
            Log.e(tag, msg);
        }
    }
}
