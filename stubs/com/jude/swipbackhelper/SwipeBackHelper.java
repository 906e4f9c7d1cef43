// Stand-in for SwipeBackHelper (com.jude.swipbackhelper): keeps one SwipeBackPage per created activity; no swipe gesture.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;

public class SwipeBackHelper {
    private static final HashMap<Activity, SwipeBackPage> pages = new HashMap<>();

    public static void onCreate(Activity activity) {
        pages.put(activity, new SwipeBackPage());
    }

    public static void onPostCreate(Activity activity) {
        // no gesture layer to attach
    }

    public static void onDestroy(Activity activity) {
        pages.remove(activity);
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page == null) throw new RuntimeException("call SwipeBackHelper.onCreate(activity) first");
        return page;
    }
}
