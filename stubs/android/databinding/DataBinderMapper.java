// Stands in for the Android data-binding runtime: maps a layout id to its binding; the app supplies the implementation.
package android.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
