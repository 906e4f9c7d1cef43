package com.elvador.ad.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;

/**
 * Logging and device helpers for the mediation layer, with its dispatch and ad-fill settings.
 */
public class AdViewUtil {
    private static final String TAG = "AdView SDK";

    // 0 picks a ration by weight, any other value walks the rollover list in priority order.
    public static int dispatchMode = 0;
    public static int adfill_count_banner = 0;
    public static int common_count_banner = 0;
    public static double adfill_precent_banner = 0.0D;

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWarn(String msg, Throwable e) {
        Log.w(TAG, msg, e);
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.inKeyguardRestrictedInputMode();
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
