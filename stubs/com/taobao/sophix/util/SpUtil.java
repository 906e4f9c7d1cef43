// Stands in for the Sophix SDK's preference helper: the hot-fix state in one SharedPreferences file.
package com.taobao.sophix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("sophix", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }

    public static void clear(Context context) {
        sp(context).edit().clear().commit();
    }
}
