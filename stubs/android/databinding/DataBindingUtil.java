// Stands in for the Android data-binding runtime: inflates or sets a layout and binds it through the app's mapper.
package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static DataBinderMapper sMapper;

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // This stub binds only the last child of parent, so a layout that adds several root views
        // is bound through one of them. The library binds every view the inflate added.
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(null, view, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(null, contentView.getChildAt(contentView.getChildCount() - 1), layoutId);
    }

    /** Binds a view inflated from layoutId; the app's mapper is &lt;package&gt;.DataBinderMapperImpl. */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        synchronized (DataBindingUtil.class) {
            if (sMapper == null) {
                String name = root.getContext().getPackageName() + ".DataBinderMapperImpl";
                try {
                    sMapper = (DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("no data binder mapper " + name, e);
                }
            }
        }
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
