/*
 * Binds the fragment_integral layout: mapBindings fills four slots, the root LinearLayout at 0,
 * the recycler at 1, a FrameLayout for a banner at 2 and a TextView at 3. It holds no variables
 * and observes no fields, so its only state is the dirty flag that invalidateAll sets and
 * executeBindings clears.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;

public class FragmentIntegralBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        // E.g. R.id.banner_ad maps to slot 2, which the constructor casts to FrameLayout for
        // bannerAd.
        viewsWithIds.put(R.id.erv, 1);
        viewsWithIds.put(R.id.banner_ad, 2);
        viewsWithIds.put(R.id.tag, 3);
    }

    public final FrameLayout bannerAd;
    public final ExRecyclerView recycler;
    private long dirtyFlags = -1L;
    private final LinearLayout root;
    public final TextView tag;

    public FragmentIntegralBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
        this.bannerAd = (FrameLayout) bindings[2];
        this.recycler = (ExRecyclerView) bindings[1];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.tag = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag this binding uses, replacing the all-ones start value.
            dirtyFlags = 0x1L;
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
        // Reports success for any variable id and value while storing nothing.
        return true;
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
    public static FragmentIntegralBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Only a root tagged with this layout name is accepted; anything else throws
        // RuntimeException naming the tag.
        if ("layout/fragment_integral_0".equals(view.getTag())) {
            return new FragmentIntegralBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
