/*
 * Binds the fragment_index layout: a toolbar with a search field and three spinners, a refresh
 * container around the recycler, and an empty view with two texts. mapBindings fills twelve slots,
 * the root LinearLayout at 0 and the eleven id-bearing views at 1 to 11, and the constructor casts
 * these into the public fields. No fields are observed, so work is marked only by invalidateAll,
 * and executeBindings clears the flags without writing to any view.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;
import com.selnelio.fragment.article.ToolbarState;

public class FragmentIndexBinding extends ViewDataBinding {
    /**
     * 标题布局控件
     */
    public final AppBarLayout appBar;
    /**
     * 空视图
     */
    public final LinearLayout emptyView;
    /**
     * 空文本（占位文本）
     */
    public final TextView emptyText;
    public final TextView emptyHint;
    /**
     * 列表控件
     */
    public final ExRecyclerView recycler;
    /**
     * 刷新控件
     */
    public final SwipeRefreshLayout refresh;
    /**
     * 搜索控件
     */
    public final SearchView searchView;
    /**
     * 序列化容器
     */
    public final Spinner serializeSpinner;
    /**
     * 排序容器
     */
    public final Spinner sortSpinner;
    /**
     * 下拉容器
     */
    public final Spinner themeSpinner;
    /**
     * 标题栏
     */
    public final Toolbar toolbar;
    private final LinearLayout root;
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    private long dirtyFlags = -1L;
    @Nullable
    private ToolbarState model;

    static {
        viewsWithIds = new SparseIntArray();
        // Each id maps to a slot; e.g. R.id.empty_tx1 goes to slot 11, cast to TextView as
        // emptyHint, and R.id.empty to slot 9 as emptyView.
        viewsWithIds.put(R.id.appbar, 1);
        viewsWithIds.put(R.id.toolbar, 2);
        viewsWithIds.put(R.id.search, 3);
        viewsWithIds.put(R.id.theme_spinner, 4);
        viewsWithIds.put(R.id.serialize_spinner, 5);
        viewsWithIds.put(R.id.sort_spinner, 6);
        viewsWithIds.put(R.id.refresh, 7);
        viewsWithIds.put(R.id.erv, 8);
        viewsWithIds.put(R.id.empty, 9);
        viewsWithIds.put(R.id.empty_tx, 10);
        viewsWithIds.put(R.id.empty_tx1, 11);
    }

    public FragmentIndexBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count 12 must exceed the largest slot in viewsWithIds, 11, so every mapped view fits
        // in the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, includes, viewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        this.emptyView = (LinearLayout) bindings[9];
        this.emptyText = (TextView) bindings[10];
        this.emptyHint = (TextView) bindings[11];
        this.recycler = (ExRecyclerView) bindings[8];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.refresh = (SwipeRefreshLayout) bindings[7];
        this.searchView = (SearchView) bindings[3];
        this.serializeSpinner = (Spinner) bindings[5];
        this.sortSpinner = (Spinner) bindings[6];
        this.themeSpinner = (Spinner) bindings[4];
        this.toolbar = (Toolbar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets 0x2 as the only pending bit, replacing the all-ones start value.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flags under the same lock that invalidateAll and executeBindings write
            // them with.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 7 is taken, as the ToolbarState model; a value of another type throws
        // ClassCastException, and other ids return false.
        if (7 == variableId) {
            setModel((ToolbarState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable ToolbarState State) {
        // Stores the model only; nothing marks it dirty or reads it during executeBindings.
        this.model = State;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change notification reaches this binding's dirty flags.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step; no view is written afterwards.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentIndexBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // The root view must carry this exact layout tag; any other tag, including null, throws
        // RuntimeException.
        if ("layout/fragment_index_0".equals(view.getTag())) {
            return new FragmentIndexBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
