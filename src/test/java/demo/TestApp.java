/*
 * Makes each application start in a test behave like a new process for the listed SDK and game
 * classes. The static initializer loads those classes and records each non-synthetic static field,
 * its value at that moment and whether that value is an empty Map or List. onCreate puts those
 * values back before the SDK's own onCreate runs, so initialization never sees what an earlier
 * test left in these statics.
 */
package demo;

import com.zensatra.sdk.open.JZYXApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The manifest's Application, started as a fresh process: process-wide statics go back to their first values. */
public class TestApp extends JZYXApplication {

    /**
     * Class.forName loads and initializes every listed class here, so a missing class fails
     * application start with an IllegalStateException.
     */
    private static final String[] PROCESS_STATE = {
            "com.zensatra.sdk.core.JZCore", "com.zensatra.sdk.core.JZInfo", "com.zensatra.sdk.open.JZYXSDK",
            "com.zensatra.common.utils.CacheHelper", "com.zensatra.sdk.manager.AnalyticsManager",
            "com.zensatra.sdk.manager.SDKManager", "com.zensatra.sdk.manager.PopupManager",
            "com.zensatra.sdk.manager.FloatViewManager", "com.zensatra.sdk.manager.HeartBeatManager",
            "com.zensatra.sdk.manager.TapTapManager", "com.zensatra.sdk.manager.CustomeServiceManager",
            "com.zensatra.sdk.plugin.PluginCenter", "com.zensatra.sdk.classes.ToastClass",
            "com.zensatra.sdk.classes.LoginClass", "com.zensatra.sdk.classes.XzzfPayClass",
            "com.zensatra.sdk.classes.PopDialogClass", "com.zensatra.sdk.classes.ActiveDialogClass",
            "com.zensatra.sdk.classes.WXAuthClass", "demo.MainActivity", "demo.jiuzi.JZSDKManager",
            "demo.game.PlatformManager", "demo.gromore.GMAdManager", "demo.gromore.GMRewardAdHolder",
            "demo.gromore.GMBannerAdHolder", "demo.gromore.GMNativeAdHolder", "demo.gromore.GMInterstitialAdHolder",
            "demo.gromore.GMFullVideoAdHolder", "com.bytedance.msdk.api.v2.GMMediationAdSdk",
            "com.qiyukf.unicorn.api.Unicorn", "com.taptap.sdk.TapLoginHelper", "com.ipaynow.plugin.api.IpaynowPlugin",
            "com.zensatra.sdk.widget.PopWebViewDialog", "com.zensatra.sdk.widget.CenterWebViewDialog",
            "com.zensatra.sdk.widget.ActiveDialog",
    };
    /**
     * Each entry holds the Field, its first value and a Boolean telling whether that value was an
     * empty collection.
     */
    private static final List<Object[]> FIRST_VALUES = new ArrayList<>();

    static {
        try {
            for (String name : PROCESS_STATE) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        Object value = f.get(null);
                        // Only collections that start empty are marked; any other value, including
                        // a collection that already held entries, is handled by putting its
                        // reference back.
                        boolean empty = value instanceof Map && ((Map<?, ?>) value).isEmpty()
                                || value instanceof List && ((List<?>) value).isEmpty();
                        FIRST_VALUES.add(new Object[]{f, value, empty});
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        try {
            for (Object[] v : FIRST_VALUES) {
                Field f = (Field) v[0];
                // Empty collections are cleared in place, which also works for final fields
                // because the same object stays assigned.
                if ((Boolean) v[2]) {
                    if (v[1] instanceof Map) ((Map<?, ?>) v[1]).clear(); else ((List<?>) v[1]).clear();
                } else if (!Modifier.isFinal(f.getModifiers())) {
                    f.set(null, v[1]);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The reset comes first so the SDK's own start reads the first values.
        super.onCreate();
    }
}
