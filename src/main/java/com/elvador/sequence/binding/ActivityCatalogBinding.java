/*
 * Binds the activity_catalog layout to typed view fields and drives an included footer_continue
 * binding. The static tables give each view a slot in the array that mapBindings fills. Slot 0 is
 * the root, slot 1 the container holding the include, slot 2 the footer binding, and slots 3 to 10
 * the views with ids. Dirty bits, read and written inside synchronized(this) blocks, record
 * pending work. invalidateAll, hasPendingBindings and executeBindings each also act on the footer.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;
import com.elvador.sequence.model.ToolbarHolder;

public class ActivityCatalogBinding extends ViewDataBinding {
    /**
     * 标题布局控件
     */
    public final AppBarLayout appBar;
    /**
     * 扩展工具栏
     */
    public final CollapsingToolbarLayout collapsingToolbar;
    /**
     * 目录描述
     */
    public final TextView describe;
    /**
     * 列表控件
     */
    public final ExRecyclerView recycler;
    public final FloatingActionButton fab;
    @Nullable
    public final FooterContinueBinding footer;
    /**
     * 状态
     */
    public final TextView state;
    /**
     * 子标题
     */
    public final TextView subtitle;
    /**
     * 标题栏控件
     */
    public final Toolbar toolbar;
    private final LinearLayout container;
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(11);
    @Nullable
    private static final SparseIntArray viewsWithIds;
    private long dirtyFlags = -1L;
    private final CoordinatorLayout root;
    @Nullable
    private ToolbarHolder model;

    static {
        // The include sits under slot 1, the container, and its binding lands in slot 2.
        includes.setIncludes(1, new String[]{"footer_continue"}, new int[]{2}, new int[]{R.layout.footer_continue});
        viewsWithIds = new SparseIntArray();
        // Maps view id to slot; e.g. R.id.erv goes to slot 9, which the constructor casts to
        // ExRecyclerView for recycler.
        viewsWithIds.put(R.id.appbar, 3);
        viewsWithIds.put(R.id.collapsing, 4);
        viewsWithIds.put(R.id.subtitle, 5);
        viewsWithIds.put(R.id.describe, 6);
        viewsWithIds.put(R.id.toolbar, 7);
        viewsWithIds.put(R.id.state, 8);
        viewsWithIds.put(R.id.erv, 9);
        viewsWithIds.put(R.id.fab, 10);
    }

    public ActivityCatalogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 declares one observed local field, the footer, which arrives as local field id 0
        // in onFieldChange.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 11, includes, viewsWithIds);
        this.appBar = (AppBarLayout) bindings[3];
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[4];
        this.describe = (TextView) bindings[6];
        this.recycler = (ExRecyclerView) bindings[9];
        this.fab = (FloatingActionButton) bindings[10];
        footer = (FooterContinueBinding) bindings[2];
        setContainedBinding(footer);
        this.root = (CoordinatorLayout) bindings[0];
        this.root.setTag(null);
        this.container = (LinearLayout) bindings[1];
        this.container.setTag(null);
        this.state = (TextView) bindings[8];
        this.subtitle = (TextView) bindings[5];
        this.toolbar = (Toolbar) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets 0x4 as the only own bit; onFooterChanged adds 0x1 separately.
            dirtyFlags = 4;
        }
        footer.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the footer counts too, so this is true while either binding has dirty
        // state.
        return footer.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 7 is accepted; any other id returns false and changes nothing.
        if (7 == variableId) {
            setModel((ToolbarHolder) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable ToolbarHolder Model) {
        // Only stores the model; it sets no dirty bit and does not call requestRebind.
        this.model = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onFooterChanged((FooterContinueBinding) object, fieldId);
        }
        return false;
    }

    private boolean onFooterChanged(FooterContinueBinding Footer, int fieldId) {
        switch (fieldId) {
            // Only footer field id 0 marks this binding dirty; any other field id returns false.
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 1;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared in one locked step, so changes made during binding set fresh
        // bits for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // No view here takes a value from the model; the only work is running the footer's pending
        // bindings.
        executeBindingsOn(footer);
    }

    @NonNull
    public static ActivityCatalogBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // The root view must carry this exact layout tag; any other tag, including null, throws
        // RuntimeException.
        if ("layout/activity_catalog_0".equals(view.getTag())) {
            return new ActivityCatalogBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
