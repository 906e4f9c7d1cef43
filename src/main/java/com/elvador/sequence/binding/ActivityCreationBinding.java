/*
 * Binds a screen of app bar, toolbar, tabs and pager to a PeriodController and shows one summary
 * line built from the period's progress number and clock text. setPeriod, reached directly or by
 * setVariable with id 7, stores the controller, sets a dirty bit and requests a rebind. Changes
 * inside the progress and clock observables arrive through onFieldChange and only set bits.
 * executeBindings then rereads both observables, re-points the watchers at them and writes the
 * summary text whenever any bit is set.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.elvador.sequence.R;

public class ActivityCreationBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the four views with ids are looked up here. The constructor reads slot 0 (root) and
        // slot 1 (summary text), and the slot count 6 must exceed the highest index 5.
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.tab_layout, 4);
        sViewsWithIds.put(R.id.pager, 5);
    }

    /**
     * Bits: 0x1 progress changed, 0x2 clock changed, 0x4 period replaced, 0x8 full refresh. The
     * constructor's invalidateAll replaces the initial all-ones value with 0x8.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    private final TextView summaryText;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final ViewPager pager;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;
    
    @Nullable
    private com.elvador.sequence.model.PeriodController period;

    public ActivityCreationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observation slots are reserved, matching local ids 0 and 1 handled in onFieldChange.
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[2];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.summaryText = (TextView) bindings[1];
        this.summaryText.setTag(null);
        this.pager = (ViewPager) bindings[5];
        this.tabLayout = (TabLayout) bindings[4];
        this.toolbar = (Toolbar) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x8L;
            }
        requestRebind();
    }

     @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

     @Override
    public boolean setVariable(int variable, @Nullable Object variableValue) {
         boolean variableSet = true;
            if (7 == variable) {
                setPeriod((com.elvador.sequence.model.PeriodController) variableValue);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setPeriod(@Nullable com.elvador.sequence.model.PeriodController Period) {
        this.period = Period;
         synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

     @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the progress observable and 1 the clock observable, as registered in
        // executeBindings; an unknown id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangePeriodIndex((ObservableInt) object, fieldId);
            case 1 :
                return onChangePeriodTitle((ObservableField) object, fieldId);
        }
        return false;
    }
    private boolean onChangePeriodIndex(ObservableInt PeriodIndex, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
            return true;
        }
        return false;
    }
    private boolean onChangePeriodTitle(ObservableField<String> PeriodTitle, int fieldId) {
        // Marks the clock bit only for field id 0; any other field id returns false.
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
            // Flags are copied and zeroed under the lock, so a notification arriving mid-pass sets
            // a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int periodIndexInt = 0;
        ObservableInt periodIndex = null;
        com.elvador.sequence.model.PeriodController period = this.period;
        ObservableField<String> periodTitle = null;
        String titleCombineEx = null;
        String periodTitleGet = null;
        String stringValueOfTitle = null;
        String titleCombine = null;

        // Mask 0xf covers all four bits, so any change rebuilds the whole line.
        if ((dirtyFlags & 0xfL) != 0) {

                if (period != null) {
                    // read period.index
                    periodIndex = period.getProgress();
                    // read period.title
                    periodTitle = period.getClock();
                }
                // Re-registering on each pass follows a replaced controller; a null period leaves
                // both slots pointing at null.
                updateRegistration(0, periodIndex);
                updateRegistration(1, periodTitle);

                if (periodIndex != null) {
                    periodIndexInt = periodIndex.get();
                }
                if (periodTitle != null) {
                    periodTitleGet = periodTitle.get();
                }

                    // For progress 2 and clock "5" the text is the fixed prefix, "2", the fixed
                    // middle label and "5". Without a period it reads the prefix, "0", the label
                    // and "null".
                    titleCombine = ("第") + (periodIndexInt);
                    titleCombineEx = (titleCombine) + ("章 - 创作期: ");
                    stringValueOfTitle = (titleCombineEx) + (periodTitleGet);
        }
        // batch finished
        if ((dirtyFlags & 0xfL) != 0) {
            TextViewBindingAdapter.setText(this.summaryText, stringValueOfTitle);
        }
    }
    @NonNull
    public static ActivityCreationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root view not carrying the expected layout tag, null included, fails with a
        // RuntimeException naming the tag it has.
        if (!"layout/activity_creation_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityCreationBinding(bindingComponent, view);
    }

}
