// Stands in for the Android data-binding runtime: unboxing with the default for null.
package android.databinding;

public class DynamicUtil {
    public static boolean safeUnbox(Boolean boxed) {
        return boxed == null ? false : boxed;
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }
}
