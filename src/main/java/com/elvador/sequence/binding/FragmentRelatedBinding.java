/*
 * Binds a layout of a root frame, a linear layout and an ExRecyclerView to a nullable Boolean
 * loading flag, so that exactly one of the two children is shown. Setters record a dirty bit under
 * the object lock and ask for a rebind. executeBindings later takes and clears those bits and
 * applies visibility when the loading bit or the full-refresh bit is set. The constructor maps the
 * three views, clears their tags and calls invalidateAll, so the first pass always runs.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvador.ExRecyclerView;

public class FragmentRelatedBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ExRecyclerView recyclerView;
    @NonNull
    private final FrameLayout rootLayout;
    @Nullable
    private Boolean loading;
    @Nullable
    private String hint;

    /**
     * Bit 0x1 marks loading as changed and 0x4 asks for a full refresh; the constructor's
     * invalidateAll replaces the initial -1 with 0x4 before any pass can run, so the first pass
     * sees only that bit.
     */
    private long dirtyFlags = -1;

    public FragmentRelatedBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three views are mapped, and the indices used below are 0 for the root frame, 1 for the
        // list and 2 for the content layout; no included layouts or id table are passed, as both
        // statics are null.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.contentLayout = ((LinearLayout) bindings[2]);
        this.contentLayout.setTag(null);
        this.recyclerView = ((ExRecyclerView) bindings[1]);
        this.recyclerView.setTag(null);
        this.rootLayout = ((FrameLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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

    /**
     * Id 6 goes to setLoading and id 8 to setHint, and any other id returns false so the caller
     * knows it was not handled; a value of the wrong type for either id throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (6 == variableId) {
            setLoading((Boolean) variable);
        } else if (8 == variableId) {
            setHint((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setLoading(@Nullable Boolean loading) {
        this.loading = loading;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Listeners of property 6 hear of the change before the rebind that will read the new
        // value is scheduled.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public void setHint(@Nullable String hint) {
        this.hint = hint;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the same lock the setters use, so a change
        // arriving during this pass keeps its own bit and is applied by a later pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field loading
        final Boolean booleanTrueLoading3 = loading;
        int contentVisibility = 0;
        int recyclerVisibility = 0;

        // 0x5 is the loading bit plus the full-refresh bit; safeUnbox maps a null loading to
        // false, so null shows the list and hides the content layout, while true gives content
        // VISIBLE and list GONE.
        if ((dirtyFlags & 0x5L) != 0) {
            // read safeUnbox(loading)
            final boolean booleanTrueLoading = DynamicUtil.safeUnbox(booleanTrueLoading3);
            if ((dirtyFlags & 0x5L) != 0) {
                if (booleanTrueLoading) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            final boolean booleanFalseLoading = !booleanTrueLoading;

            // the content layout is shown while loading, the list otherwise
            contentVisibility = booleanTrueLoading ? View.VISIBLE : View.GONE;

            if ((dirtyFlags & 0x5L) != 0) {
                if (booleanFalseLoading) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            recyclerVisibility = booleanFalseLoading ? View.VISIBLE : View.GONE;

        }

        // Both locals start at 0, which equals View.VISIBLE, so this guard keeps a pass with
        // neither bit set from showing both views at once.
        if ((dirtyFlags & 0x5L) != 0) {
            this.contentLayout.setVisibility(contentVisibility);
            this.recyclerView.setVisibility(recyclerVisibility);
        }
    }

    @NonNull
    public static FragmentRelatedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_related_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new FragmentRelatedBinding(bindingComponent, view);
    }
}
