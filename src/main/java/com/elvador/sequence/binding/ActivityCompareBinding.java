/*
 * Binds a screen with an included toolbar layout and a list view to a PeriodController, and shows
 * a title built from the period's progress number and clock text. setPeriod (variable id 7) stores
 * the controller, while the progress and clock observables are watched in slots 0 and 1 and their
 * change callbacks only set dirty bits. executeBindings rereads both observables and rebuilds the
 * title text. It passes the period to the toolbar binding when the period itself changed or a full
 * refresh runs, then runs the toolbar binding's own pending work.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;
import com.elvador.sequence.model.PeriodController;

public class ActivityCompareBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(4);
        // The included toolbar layout is bound into slot 2 and the list view found by id into slot
        // 3. The constructor reads slots 0 and 1 as the root and the title text view.
        sIncludes.setIncludes(0, new String[]{"include_toolbar"}, new int[]{2}, new int[]{R.layout.include_toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.erv, 3);
    }

    /**
     * Bits: 0x1 progress changed, 0x2 clock changed, 0x4 period replaced, 0x8 full refresh.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    private final TextView titleText;
    @Nullable
    private final ToolbarIncludeBinding toolbarBinding;
    @NonNull
    public final ExRecyclerView recyclerView;
    
    @Nullable
    private PeriodController period;

    public ActivityCompareBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 reserves the two observation slots that updateRegistration and onFieldChange use
        // for the progress and clock observables.
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.recyclerView = (ExRecyclerView) bindings[3];
        this.toolbarBinding = (ToolbarIncludeBinding) bindings[2];
        setContainedBinding(this.toolbarBinding);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x8L;
            }
        // A full refresh also refreshes the included toolbar binding, and hasPendingBindings below
        // likewise reports the toolbar binding's pending work.
        toolbarBinding.invalidateAll();
        requestRebind();
    }

     @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

     @Override
    public boolean setVariable(int variable, @Nullable Object variableValue) {
         boolean variableSet = true;
            if (7 == variable) {
                setPeriod((PeriodController) variableValue);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setPeriod(@Nullable PeriodController Period) {
        this.period = Period;
         synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

     @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePeriodIndex((ObservableInt) object, fieldId);
            case 1 :
                return onChangePeriodTitle((ObservableField) object, fieldId);
        }
        return false;
    }
    private boolean onChangePeriodIndex(ObservableInt PeriodIndex, int fieldId) {
        // Only a notification with field id 0 marks the progress bit and returns true; any other
        // id returns false and leaves the flags alone.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
            return true;
        }
        return false;
    }
    private boolean onChangePeriodTitle(ObservableField<String> PeriodTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int periodIndexInt = 0;
        ObservableInt periodIndex = null;
        PeriodController period = this.period;
        ObservableField<String> periodTitle = null;
        String titleCombineEx = null;
        String periodTitleGet = null;
        String stringValueOfTitle = null;
        String titleCombine = null;

        if ((dirtyFlags & 0xfL) != 0) {

                if (period != null) {
                    // read period.index
                    periodIndex = period.getProgress();
                    // read period.title
                    periodTitle = period.getClock();
                }
                // Moving slots 0 and 1 to the current period's observables on every pass keeps
                // watching the right objects after setPeriod swaps the controller; with a null
                // period both slots get null.
                updateRegistration(0, periodIndex);
                updateRegistration(1, periodTitle);

                if (periodIndex != null) {
                    periodIndexInt = periodIndex.get();
                }
                if (periodTitle != null) {
                    periodTitleGet = periodTitle.get();
                }

                    // With progress 3 and clock text "10:00" the text is the fixed prefix, "3",
                    // the fixed middle label and "10:00". With no period the number falls back to
                    // 0 and the clock reads as "null".
                    titleCombine = ("第") + (periodIndexInt);
                    titleCombineEx = (titleCombine) + ("章 - 评比期: ");
                    stringValueOfTitle = (titleCombineEx) + (periodTitleGet);
        }
        // batch finished
        if ((dirtyFlags & 0xcL) != 0) {
            // This runs under mask 0xc, so progress or clock changes alone do not resend the
            // period to the toolbar; the toolbar binding receives the controller object rather
            // than its values.
            this.toolbarBinding.setViewModel(period);
        }
        if ((dirtyFlags & 0xfL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, stringValueOfTitle);
        }
        // Runs the toolbar binding's pending updates now, in the same pass as this binding's own.
        executeBindingsOn(toolbarBinding);
    }
    @NonNull
    public static ActivityCompareBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a root view whose tag is not the expected layout tag with a RuntimeException
        // showing the tag found.
        if (!"layout/activity_compare_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityCompareBinding(bindingComponent, view);
    }

}
