// Stands in for the Sophix SDK's dex helper: the classes registered with the hot-fix runtime.
package com.taobao.sophix.core.dex.helper;

import java.util.LinkedHashSet;
import java.util.Set;

public class DexHelper {

    private static final Set<Class> classes = new LinkedHashSet<>();

    public static void addClass(Class clazz) {
        classes.add(clazz);
    }

    public static Iterable<Class> getClasses() {
        return classes;
    }
}
