/*
 * Holds references to an app bar and the collapsing toolbar, toolbar and two text views inside it,
 * found in one inflated layout, so other code can use them directly. setViewModel() only stores a
 * ToolbarHolder, and no observable is ever registered, so nothing in the views follows the holder.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.model.ToolbarHolder;

/**
 * A toolbar binding with no observable fields, since super gets 0. The view model is stored but
 * never read, so executeBindings() only clears the dirty flags.
 */
public class ToolbarIncludeBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 4 are found by id; slot 0 is the root app bar, the only view whose tag is
        // cleared.
        sViewsWithIds.put(R.id.collapsing, 1);
        sViewsWithIds.put(R.id.subtitle, 2);
        sViewsWithIds.put(R.id.describe, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
    }
    // views
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final TextView describeText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final Toolbar toolbar;
    // variables
    @Nullable
    private ToolbarHolder mViewModel;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ToolbarIncludeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[0];
        this.appBar.setTag(null);
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[1];
        this.describeText = (TextView) bindings[3];
        this.subtitleText = (TextView) bindings[2];
        this.toolbar = (Toolbar) bindings[4];
        setRootTag(root);
        invalidateAll();
    }


    // 将所有绑定标记为待更新并请求重新绑定
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 only makes hasPendingBindings() report pending work. executeBindings() never tests it.
            mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 7 stores the holder; any other id returns false.
        if (7 == variableId) {
            setViewModel((ToolbarHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * No dirty bit is set and no rebind is requested, so setting the holder changes nothing on
     * screen.
     */
    public void setViewModel(@Nullable ToolbarHolder ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables there is nothing to route, so every change reports false.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Clearing the flags is the whole pass; afterwards hasPendingBindings() returns false.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @android.support.annotation.NonNull
    public static ToolbarIncludeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root view must carry the tag "layout/include_toolbar_0"; any other tag, null
        // included, throws with the actual tag in the message.
        if (!"layout/include_toolbar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ToolbarIncludeBinding(bindingComponent, view);
    }
}
