/*
 * Holds the views of a screen with a toolbar and a pager, and has no variables and no observed
 * fields. mapBindings() fills four slots, with the root container at 0 and three views found by id
 * at 1 to 3, so the view lookup in the constructor is the only real work, and executeBindings()
 * binds nothing.
 */
package com.elvador.sequence.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.elvador.sequence.R;

public class ActivityIntegralBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.pager, 3);
    }

    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    private final LinearLayout container;
    @NonNull
    public final ViewPager pager;
    @NonNull
    public final Toolbar toolbar;
    private long mDirtyFlags = -1L;

    public ActivityIntegralBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed-field slots, which is why onFieldChange() always returns false.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.appbar =  (AppBarLayout) bindings[1];
        this.container =  (LinearLayout) bindings[0];
        // Clears the binding tag that mapBindings() used to find the root container.
        this.container.setTag(null);
        this.pager =  (ViewPager) bindings[3];
        this.toolbar =  (Toolbar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            // Returns true for any id while storing nothing, so an id this layout does not have is
            // not reported as unknown.
            return variableSet;
    }



    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags is all a pass does, which leaves hasPendingBindings() false until
            // the next invalidateAll().
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityIntegralBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root whose tag names this layout; anything else, including a null tag,
        // throws.
        if (!"layout/activity_integral_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityIntegralBinding(bindingComponent, view);
    }
}
