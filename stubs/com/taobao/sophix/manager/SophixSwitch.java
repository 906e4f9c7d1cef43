// Stands in for the Sophix SDK's feature switches, which initialize turns off.
package com.taobao.sophix.manager;

class SophixSwitch {

    private static boolean primaryEnabled = true;
    private static boolean secondaryEnabled = true;

    static void setPrimaryEnabled(boolean enabled) {
        primaryEnabled = enabled;
    }

    static void setSecondaryEnabled(boolean enabled) {
        secondaryEnabled = enabled;
    }
}
