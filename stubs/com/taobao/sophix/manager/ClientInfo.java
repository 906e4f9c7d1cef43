// Stands in for the Sophix SDK's client helper: process check, client id and status reports.
package com.taobao.sophix.manager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.util.LogUtil;

class ClientInfo {

    static boolean isMainProcess(Application app) {
        if (app == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return app.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    static String getClientId() {
        return Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.SDK_INT;
    }

    /**
     * The mode handed on is the ordinal of the manager's current patch type.
     */
    static void notifyStatus(PatchCallback callback, int code, String info) {
        SophixManagerImpl manager = SophixManagerImpl.getInstance();
        LogUtil.info("SophixManager", "status", code, info);
        if (callback != null) {
            callback.onLoad(manager.getPatchType().ordinal(), code, info, manager.getPatchVersion());
        }
    }
}
