/*
 * Binds the reward screen layout and keeps its tip line in step with a PeriodController view
 * model. The layout holds the root, an included toolbar layout, a tip text view, an empty-state
 * layout and a recycler view. Setting the view model, or a change in that model's observed active
 * flag, sets a bit in mDirtyFlags and requests a rebind. executeBindings later reads and clears
 * the bits, then updates the tip text, its colour and the included toolbar binding. The included
 * binding is invalidated, checked for pending work and executed together with this one.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;
import com.elvador.sequence.model.PeriodController;

public class ActivityRewardBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final LinearLayout emptyLayout;
    @NonNull
    public final ExRecyclerView recyclerView;
    @Nullable
    private final ToolbarIncludeBinding includeToolbar;
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    private final TextView tipView;
    // bit 0: active flag, bit 1: view model, bit 2: invalidate all
    private long mDirtyFlags = -1L;
    @Nullable
    private PeriodController viewModel;

    static {
        // Slot 0, the root, includes the toolbar layout into binding slot 2; the size 5 matches
        // the five-entry array that mapBindings builds.
        sIncludes = new IncludedLayouts(5);
        sIncludes.setIncludes(0,
                new String[]{"include_toolbar"},
                new int[]{2},
                new int[]{R.layout.include_toolbar});

        // Views found by id go into slots 3 and 4; slot 1, the tip view, is not listed here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.empty, 3);
        sViewsWithIds.put(R.id.erv, 4);
    }

    public ActivityRewardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument reserves one observable slot, the one executeBindings registers as 0
        // for the active flag.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);

        this.emptyLayout = (LinearLayout) bindings[3];
        this.recyclerView = (ExRecyclerView) bindings[4];
        this.includeToolbar = (ToolbarIncludeBinding) bindings[2];
        setContainedBinding(this.includeToolbar);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);

        this.tipView = (TextView) bindings[1];
        this.tipView.setTag(null);

        setRootTag(root);
        // Replaces the initial all-ones flags with only the invalidate-all bit and also
        // invalidates the included toolbar, so the first executeBindings fills every view.
        invalidateAll();
    }

    @NonNull
    public static ActivityRewardBinding bindView(
            @NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a root whose tag is not this layout's marker, and the message reports the tag it
        // found.
        if (!"layout/activity_reward_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new ActivityRewardBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean bound = true;
        // 7 is the same id that setViewModel passes to notifyPropertyChanged; any other id stores
        // nothing and returns false.
        if (7 == variableId) {
            setViewModel((PeriodController) variable);
        } else {
            bound = false;
        }

        return bound;
    }

    public void setViewModel(@Nullable PeriodController ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 1 falls in both the tip mask 7 and the toolbar mask 6 in executeBindings.
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean bound = false;
        switch (localFieldId) {
            case 0:
                bound = onChangeEnabled((ObservableBoolean) object, fieldId);
                break;
        }

        return bound;
    }

    private boolean onChangeEnabled(ObservableBoolean enabled, int localFieldId) {
        boolean bound = false;
        // Only field id 0 marks the active bit; any other id returns false and leaves the flags
        // unchanged.
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1L;
                }
                bound = true;
                break;
        }

        return bound;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Even with no dirty bits of its own, pending work in the included toolbar still counts.
        return this.includeToolbar.hasPendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }

        this.includeToolbar.invalidateAll();

        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reads and clears the flags under the lock, so a change that arrives while views are
            // updated sets fresh bits and triggers another rebind instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ObservableBoolean enabledModel = null;
        int colorTip = 0;
        String tipText = null;

        PeriodController viewModel = this.viewModel;

        if ((dirtyFlags & 7L) != 0) {
            enabledModel = viewModel != null
                    ? viewModel.getActive()
                    : null;
            // Registering slot 0 moves the listener to the current model's active flag, so later
            // toggles come back through onFieldChange.
            updateRegistration(0, enabledModel);

            // A null view model or a null flag counts as not active, which selects the second tip
            // text and red.
            final boolean enabled = enabledModel != null
                    ? enabledModel.get()
                    : false;
            if ((dirtyFlags & 7L) != 0) {
                if (enabled) {
                    dirtyFlags |= 0x10L | 0x40;
                } else {
                    dirtyFlags |= 0x8L | 0x20;
                }
            }

            tipText = enabled ? "当前作品满足积分双倍返还" : "当前作品不满足积分双倍返还";
            colorTip = enabled ? getColorFromResource(tipView, R.color.green) : getColorFromResource(tipView, R.color.red);
        }

        if ((6L & dirtyFlags) != 0) {
            // Runs when the view model was replaced or everything was invalidated, but not when
            // only the active flag toggled.
            this.includeToolbar.setViewModel(viewModel);
        }

        if ((dirtyFlags & 7L) != 0) {
            TextViewBindingAdapter.setText(tipView, tipText);
            this.tipView.setTextColor(colorTip);
        }

        // Applies the included toolbar's own pending bindings after this binding's views are
        // written.
        executeBindingsOn(includeToolbar);
    }
}
