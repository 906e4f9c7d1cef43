/*
 * Binds a list screen that has no bound expressions. It only holds typed references to the app
 * bar, toolbar, switch, empty-state layout and recycler view so callers can reach them. All of
 * these are found through resource ids, and only the root is read from slot 0. The dirty-flag
 * bookkeeping is still kept, but executeBindings() has nothing to apply, so a pass only clears the flags.
 */
package com.elvador.sequence.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;

public class MessageActivityBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.message_switch, 3);
        sViewsWithIds.put(R.id.empty, 4);
        // Slots 1 to 5 are mapped by id. With the root at slot 0, the constructor requests 6
        // slots.
        sViewsWithIds.put(R.id.erv, 5);
    }
    /**
     * Bit 0x1 is the only flag. The constructor's invalidateAll replaces the -1 start value with
     * it.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final LinearLayout emptyView;
    @NonNull
    public final ExRecyclerView recyclerView;
    @NonNull
    public final Switch messageSwitch;
    @NonNull
    public final Toolbar toolbar;

    public MessageActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 is passed here, and this class declares no local field ids.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.appbar = (AppBarLayout) bindings[1];
        this.emptyView = (LinearLayout) bindings[4];
        this.recyclerView = (ExRecyclerView) bindings[5];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.messageSwitch = (Switch) bindings[3];
        this.toolbar = (Toolbar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every variable id without storing the value, because this class holds
        // no variable fields.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        return false;
    }

    // no bound expressions: only the dirty flags are cleared
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static MessageActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    	
        // Any other tag, or no tag at all, throws instead of returning a binding.
        if (!"layout/activity_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageActivityBinding(bindingComponent, view);
    }
}
