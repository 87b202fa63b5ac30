/*
 * Looks up resources by name in the package given by the Context. Plain ids come from
 * Resources.getIdentifier, and styleable arrays and indices come from reflection on that package's
 * R$styleable class.
 */
package com.zensatra.common.utils;

import android.content.Context;

/**
 * 按名字查资源 id（资源随宿主包打包，不能直接引用 R）。
 */
public class InflaterUtils {

    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists, so callers must
        // check for 0 before use.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getDrawable(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    /**
     * R.styleable.name of the host package, or null when absent.
     */
    public static int[] getStyleableIntArray(Context context, String name) {
        try {
            // Reads a static field, hence the null receiver. A missing class or field, or a field
            // that is not an int[], returns null.
            return (int[]) styleable(context).getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * R.styleable.fieldName (an attribute index of styleableName), or 0 when absent.
     */
    public static int getStyleableFieldId(Context context, String styleableName, String fieldName) {
        try {
            return styleable(context).getField(fieldName).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Class<?> styleable(Context context) throws ClassNotFoundException {
        // Assumes the R class lives in the package named by getPackageName. If R is generated
        // under another package, every styleable lookup returns null or 0.
        return Class.forName(context.getPackageName() + ".R$styleable");
    }
}
