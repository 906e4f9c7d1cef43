/*
 * Binds the fragment_creation layout: mapBindings fills three slots, with the root RelativeLayout
 * at 0, the recycler at 1 and the empty view at 2. No fields are observed, so only invalidateAll
 * marks work pending, and executeBindings just clears the flags. The Boolean flag variable is
 * stored but not applied to any view.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;

public class FragmentCreationBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x2.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private Boolean flag;
    @NonNull
    public final LinearLayout emptyView;
    @NonNull
    public final ExRecyclerView recycler;
    @NonNull
    private final RelativeLayout root;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.erv, 1);
        viewsWithIds.put(R.id.empty, 2);
    }

    public FragmentCreationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.emptyView = (LinearLayout) bindings[2];
        this.recycler = (ExRecyclerView) bindings[1];
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock that invalidateAll and executeBindings use to write the
            // flags.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 10 sets flag; a non-Boolean value there throws ClassCastException, and
        // other ids return false.
        if (10 == variableId) {
            setFlag((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFlag(@Nullable Boolean Flag) {
        this.flag = Flag;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentCreationBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Only a root tagged with this layout name is accepted; anything else throws
        // RuntimeException naming the tag.
        if ("layout/fragment_creation_0".equals(view.getTag())) {
            return new FragmentCreationBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
