/*
 * Builds one process-wide table of plugin instances, filled by whichever load overload runs first,
 * and then answers lookups and forwards events to it. Loading scans the app's dex for Plugin
 * subclasses, creates each one, calls its onCreate and stores it under its name. The second
 * overload stores only names found on a given list. sIsLoaded is set before scanning, so a failed
 * scan is never retried. Lookups return null before loading, and each lifecycle method passes one
 * Activity event to every stored plugin.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.sdk.plugin.toutiao.PluginContent;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static registry of plugins found by scanning the installed dex for classes under
 * com.zensatra.sdk.plugin. Each is keyed by the name it reports.
 */
public class PluginCenter extends PluginContent {

    private static final String TAG = "PluginCenter";

    /**
     * Matched with startsWith, so classes in subpackages such as the toutiao one are included as
     * well.
     */
    private static final String PLUGIN_PACKAGE_PREFIX = "com.zensatra.sdk.plugin.";
    /**
     * 以下为不同游戏自定义的插件,PluginCenter会默认排除以免错误,各游戏按照需求酌情处理
     */
    private static final String[] EXCLUDE_CLASSES = {
            "com.zensatra.sdk.plugin.PluginAnalytics",
    };

    /**
     * Null until a load runs. If two plugins report the same name, the later one replaces the
     * earlier one.
     */
    private static Hashtable<String, Plugin> sPlugins;
    private static boolean sIsLoaded = false;

    /**
     * Synchronized on the class like both load methods, so a caller here waits until a running
     * load has finished.
     */
    public final synchronized static boolean isReady() {
        return sIsLoaded;
    }

    //同步代码块以防重复加载插件
    public synchronized static final void load(Context ctx) {
        if (sIsLoaded) {
            return;
        }

        // Set before the scan, so a repeated call returns at once, and even a failed scan blocks
        // any later load.
        sIsLoaded = true;

        ArrayList<Class<Plugin>> pluginClasses = scanPlugins(ctx);

        // Created even when the scan returns null, so lookups then see an empty table rather than
        // null.
        sPlugins = new Hashtable<String, Plugin>();

        ArrayList<String> pluginsName = new ArrayList<String>();
        List<String> excludes = Arrays.asList(EXCLUDE_CLASSES);

        if (pluginClasses != null) {
            for (Class<Plugin> cls : pluginClasses) {
                try {
                    if (excludes.contains(cls.getName())) {
                        continue;
                    }
                    // newInstance needs an accessible no-argument constructor; a class without one
                    // throws, is logged and skipped. onCreate still runs when the name is empty,
                    // but such a plugin is not stored.
                    Plugin plugin = cls.newInstance();
                    String pluginName = plugin.getName(ctx);
                    JLog.d(TAG, "name==" + pluginName);
                    plugin.onCreate(ctx);
                    if (!TextUtils.isEmpty(pluginName)) {
                        sPlugins.put(pluginName, plugin);
                        JLog.d(TAG, "Initialized plugin: " + plugin.getName(ctx) + ", v" + plugin.getVersion(ctx));
                    }
                } catch (Exception e) {
                    JLog.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Works like load(Context), but only plugins whose getName equals an entry in pluginsName
     * (case-sensitive) get onCreate and are stored. The others are created just to read their name
     * and are then dropped.
     */
    public synchronized static final void load(Context ctx, JSONObject pluginsData, ArrayList<String> pluginsName) {
        if (sIsLoaded) {
            return;
        }

        sIsLoaded = true;

        if (pluginsData == null) {
            JLog.e(TAG, "load plugins params error");
        }

        JSONArray plugins = pluginsData == null ? null : pluginsData.optJSONArray("plugins");

        ArrayList<Class<Plugin>> pluginClasses = scanPlugins(ctx);

        sPlugins = new Hashtable<String, Plugin>();

        ArrayList<String> pluginsNameList = new ArrayList<String>();
        List<String> excludes = Arrays.asList(EXCLUDE_CLASSES);

        if (pluginClasses != null) {
            for (Class<Plugin> cls : pluginClasses) {
                if (excludes.contains(cls.getName())) {
                    continue;
                }
                try {
                    Plugin plugin = cls.newInstance();
                    String pluginName = plugin.getName(ctx);
                    // A name listed twice makes onCreate run twice on the same instance.
                    for (String name : pluginsName) {
                        if (name.equals(pluginName)) {
                            plugin.onCreate(ctx);
                            if (!TextUtils.isEmpty(pluginName)) {
                                sPlugins.put(pluginName, plugin);
                                JLog.d(TAG, "Initialized plugin: " + plugin.getName(ctx) + ", v" + plugin.getVersion(ctx));
                            }
                        }
                    }
                } catch (Exception e) {
                    JLog.e(TAG, "load plugin error: " + e.getMessage());
                }
            }
        }

    }

    /**
     * Returns null before loading or for an empty category. Otherwise it returns a list, possibly
     * empty, of plugins whose getCategory matches the category, ignoring case.
     */
    public static final ArrayList<Plugin> pluginsWithCategory(Context ctx, String category) {
        if (isReady() == false) {
            return null;
        }

        if (TextUtils.isEmpty(category)) {
            return null;
        }

        ArrayList<Plugin> result = new ArrayList<Plugin>();
        for (Plugin plugin : sPlugins.values()) {
            String c = plugin.getCategory(ctx);
            if (category.equalsIgnoreCase(c)) {
                result.add(plugin);
            }
        }

        return result;
    }

    /**
     * Opens the installed APK's dex at sourceDir and collects class names under the prefix,
     * skipping names with "$", which are nested or anonymous classes. Each class is loaded with
     * Class.forName and kept if it is a Plugin subtype other than Plugin itself; abstract subtypes
     * pass this check and then fail in newInstance. Returns null only when the dex cannot be
     * opened.
     */
    private static ArrayList<Class<Plugin>> scanPlugins(Context ctx) {
        DexFile df = null;

        ArrayList<String> classPaths = new ArrayList<String>();

        try {
            String packageCodePath = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0).sourceDir;
            df = new DexFile(packageCodePath);
        } catch (Exception e) {
            JLog.d(TAG, e.getMessage());
            return null;
        }

        Enumeration<String> entries = df.entries();

        while (entries.hasMoreElements()) {
            String entry = entries.nextElement();

            //get plugin package class files
            if (entry.startsWith(PLUGIN_PACKAGE_PREFIX)) {
                if (!entry.contains("$")) { //exclude inner classes
                    classPaths.add(entry);
                }
            }
        }

        try {
            // Closed once the entries have been copied out; the class loading below does not need
            // the DexFile.
            df.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList<Class<Plugin>> pluginList = new ArrayList<Class<Plugin>>();
        for (String classPath : classPaths) {
            String className = classPath.replace('/', '.');
            try {
                Class<?> cls;
                cls = Class.forName(className);
                if (cls != Plugin.class && Plugin.class.isAssignableFrom(cls)) {
                    pluginList.add((Class<Plugin>) cls);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return pluginList;
    }

    /**
     * Returns null before loading or when nothing is stored. A null name makes Hashtable.get
     * throw.
     */
    public static final Plugin pluginWithName(String name) {
        if (sPlugins == null || sPlugins.isEmpty()) {
            return null;
        }

        return sPlugins.get(name);
    }

    /**
     * Unlike pluginsWithCategory, this checks the table rather than isReady, so an empty table
     * also gives null. Otherwise it returns the plugins in the category (ignoring case) that
     * report the action as supported.
     */
    public static final ArrayList<Plugin> pluginsWithAction(Context ctx, String action, String category) {
        if (sPlugins == null || sPlugins.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(action)) {
            return null;
        }

        if (TextUtils.isEmpty(category)) {
            return null;
        }

        ArrayList<Plugin> result = new ArrayList<Plugin>();
        for (Plugin plugin : sPlugins.values()) {
            String c = plugin.getCategory(ctx);
            if (category.equalsIgnoreCase(c)) {
                if (plugin.isActionSupported(action)) {
                    result.add(plugin);
                }
            }
        }

        return result;
    }

    /**
     * Returns a live view of the table's values rather than a copy, or null before any load.
     */
    public static final Collection<Plugin> allPlugins(Context ctx) {
        if (sPlugins == null) {
            return null;
        }

        return sPlugins.values();
    }

    /**
     * Returns null when the table is empty or the name is unknown; otherwise it returns the
     * plugin's own data map.
     */
    public static final HashMap<String, String> getData(Context ctx, String name) {
        if (sPlugins == null || sPlugins.isEmpty()) {
            return null;
        }
        Plugin plugin = sPlugins.get(name);
        if (plugin != null) {
            return plugin.getData(ctx);
        }
        return null;
    }

    /**
     * Calls onPause on every stored plugin and does nothing before loading. The order follows
     * Hashtable key iteration, not the order plugins were stored.
     */
    public static final void pluginsPause(Context ctx) {
        if (isReady() == false) {
            return;
        }

        for (String key : sPlugins.keySet()) {
            Plugin p = sPlugins.get(key);
            p.onPause(ctx);
        }
    }

    /**
     * Passes onResume to every stored plugin, in the same way as pluginsPause.
     */
    public static final void pluginsResume(Context ctx) {
        if (isReady() == false) {
            return;
        }
        for (String key : sPlugins.keySet()) {
            JLog.d(TAG, "sendData key: " + key);
            Plugin plugin = sPlugins.get(key);
            plugin.onResume(ctx);
        }
    }

    public static final void pluginsRestart(Context ctx) {
        if (isReady() == false) {
            return;
        }
        for (String key : sPlugins.keySet()) {
            JLog.d(TAG, "sendData key: " + key);
            Plugin plugin = sPlugins.get(key);
            plugin.onRestart(ctx);
        }
    }

    public static final void pluginsStart(Context ctx) {
        if (isReady() == false) {
            return;
        }
        for (String key : sPlugins.keySet()) {
            JLog.d(TAG, "sendData key: " + key);
            Plugin plugin = sPlugins.get(key);
            plugin.onStart(ctx);
        }
    }

    public static final void pluginsStop(Context ctx) {
        if (isReady() == false) {
            return;
        }
        for (String key : sPlugins.keySet()) {
            JLog.d(TAG, "sendData key: " + key);
            Plugin plugin = sPlugins.get(key);
            plugin.onStop(ctx);
        }
    }

    /**
     * Calls onDestroy on each plugin, but leaves the plugins stored and sIsLoaded set, so a later
     * load does nothing.
     */
    public static final void destroyAll(Context ctx) {
        if (isReady() == false) {
            return;
        }

        if (sPlugins == null) {
            return;
        }

        for (String key : sPlugins.keySet()) {
            sPlugins.get(key).onDestroy(ctx);
        }
    }

    /**
     * Passes the new intent to every stored plugin.
     */
    public static final void newIntentAll(Intent intent) {
        if (isReady() == false) {
            return;
        }

        for (String key : sPlugins.keySet()) {
            sPlugins.get(key).onNewIntent(intent);
        }
    }

    /**
     * Every plugin receives every activity result; each plugin checks requestCode itself.
     */
    public static final void activityResultAll(int requestCode, int resultCode, Intent data) {
        if (isReady() == false) {
            return;
        }

        for (String key : sPlugins.keySet()) {
            sPlugins.get(key).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static final void configurationChangedAll(Configuration newConfig) {
        if (isReady() == false) {
            return;
        }

        for (String key : sPlugins.keySet()) {
            sPlugins.get(key).onConfigurationChanged(newConfig);
        }
    }

    public static final void restoreInstanceStateAll(Bundle saveInstanceState) {
        if (isReady() == false) {
            return;
        }

        for (String key : sPlugins.keySet()) {
            sPlugins.get(key).onRestoreInstanceState(saveInstanceState);
        }
    }

    /**
     * Each plugin writes its own keys into the same Bundle.
     */
    public static final void saveInstanceStateAll(Bundle out) {
        if (isReady() == false) {
            return;
        }

        for (String key : sPlugins.keySet()) {
            sPlugins.get(key).onSaveInstanceState(out);
        }
    }


}
