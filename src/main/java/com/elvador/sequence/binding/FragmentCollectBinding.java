/*
 * Binds a Boolean empty variable to a FrameLayout holding an ExRecyclerView and an empty-state
 * LinearLayout, showing one of the two and hiding the other. Nothing is observed, so there are no
 * field slots and onFieldChange returns false; only setEmpty and invalidateAll mark the binding
 * dirty, with bits 0x1 and 0x4. executeBindings then writes both visibilities in one step.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.elvador.ExRecyclerView;

public class FragmentCollectBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    @NonNull
    private final android.widget.FrameLayout root;
    @NonNull
    public final LinearLayout emptyView;
    @NonNull
    public final ExRecyclerView recyclerView;
    @Nullable
    private Boolean empty;
    @Nullable
    private String title;
    private long dirtyFlags = -1;

    public FragmentCollectBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots; mapBindings looks for three tagged views, with the FrameLayout at
        // index 0.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);

        this.emptyView = (LinearLayout) bindings[2];
        this.emptyView.setTag(null);
        this.recyclerView = (ExRecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        this.root = (android.widget.FrameLayout) bindings[0];
        this.root.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {

        synchronized (this) {
            // 0x4 alone reaches the only view block, whose mask 0x5 includes it.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 6 sets empty and id 8 sets title; any other id returns false.
        if (6 == variableId) {
            setEmpty((Boolean) variable);
        } else if (8 == variableId) {
            setTitle((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * A null value is accepted; it sets bit 0x1 and requests a rebind.
     */
    public void setEmpty(@Nullable Boolean Empty) {
        this.empty = Empty;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public void setTitle(@Nullable String Title) {
        this.title = Title;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no field change can call for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the pending bits under the lock before reading empty.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final Boolean empty = this.empty;

        int emptyViewVISIBLERecyclerViewGONEEmptyViewGONERecyclerViewVISIBLE = 0;
        int emptyViewGONEEmptyViewVISIBLEViewGONERecyclerViewVISIBLE = 0;
        if ((dirtyFlags & 0x5L) != 0) {

                // safeUnbox turns a null Boolean into false, so an unset empty shows the list and
                // hides the empty view.
                final boolean emptyBoolean = DynamicUtil.safeUnbox(empty);
                if ((dirtyFlags & 0x5L) != 0) {
                    if (emptyBoolean) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if (!emptyBoolean) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // empty true makes the recycler GONE and the empty view VISIBLE; false does the
                // reverse.
                emptyViewVISIBLERecyclerViewGONEEmptyViewGONERecyclerViewVISIBLE = emptyBoolean ? View.GONE : View.VISIBLE;
                emptyViewGONEEmptyViewVISIBLEViewGONERecyclerViewVISIBLE = emptyBoolean ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Both visibilities are written together under the same 0x5 mask, so a change to empty
            // updates both views at once.
            this.emptyView.setVisibility(emptyViewGONEEmptyViewVISIBLEViewGONERecyclerViewVISIBLE);
            this.recyclerView.setVisibility(emptyViewVISIBLERecyclerViewGONEEmptyViewGONERecyclerViewVISIBLE);
        }
    }

    @NonNull
    public static FragmentCollectBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; otherwise a RuntimeException reports the
        // tag found.
        if (!"layout/fragment_collect_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCollectBinding(bindingComponent, view);
    }
}
