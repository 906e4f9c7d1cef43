// Stands in for the Sophix SDK's device helper: the Android versions it patches, and a patch's status file.
package com.taobao.sophix.util;

import android.os.Build;

import java.io.FileWriter;
import java.io.IOException;

public class DeviceUtil {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static void persistPatchStatus(String path, int status) {
        try (FileWriter writer = new FileWriter(path + ".status")) {
            writer.write(String.valueOf(status));
        } catch (IOException e) {
            LogUtil.warn("DeviceUtil", "persistPatchStatus", path, e);
        }
    }
}
