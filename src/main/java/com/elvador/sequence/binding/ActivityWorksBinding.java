/*
 * Maps the works screen's root, app bar, toolbar, tab layout and view pager into fields, so
 * callers can reach them without lookups. It binds no variables and watches no observables.
 * mDirtyFlags only records whether a rebind is pending, and executeBindings just clears it.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.elvador.sequence.R;

public class ActivityWorksBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.tab_layout, 3);
        sViewsWithIds.put(R.id.pager, 4);
    }

    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final ViewPager pager;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ActivityWorksBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root; slots 1 to 4 come from the id table above.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);

        this.appBar = (AppBarLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        this.pager = (ViewPager) bindings[4];
        this.tabLayout = (TabLayout) bindings[3];
        this.toolbar = (Toolbar) bindings[2];

        setRootTag(root);
        // Sets the single bit 1, so hasPendingBindings reports work until the first
        // executeBindings clears it.
        invalidateAll();
    }

    @NonNull
    public static ActivityWorksBinding bindView(
            @NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's marker is accepted; any other tag throws with that
        // tag in the message.
        if (!"layout/activity_works_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new ActivityWorksBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Clearing the flags under the lock is all this pass does, since no view here depends on
        // bound data.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }
}
