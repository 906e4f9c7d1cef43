/*
 * Binds the header text of a list screen to a PeriodController. The controller's progress number
 * and clock string are joined with fixed text into one line. setViewModel marks bit 0x4, change
 * notices on the two observables mark 0x1 or 0x2, and invalidateAll marks 0x8. executeBindings() treats every
 * bit the same way: any set bit re-reads both observables and rebuilds the whole string.
 */
package com.elvador.sequence.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;
import com.elvador.sequence.model.PeriodController;

public class ReleaseBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        // Slots 2 to 4 are mapped by id. Slots 0 and 1 are the root and the header text view,
        // which gives 5 slots.
        sViewsWithIds.put(R.id.erv, 4);
    }
    // views
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final ExRecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    private final TextView titleView;
    // variables
    @Nullable
    private PeriodController viewModel;
    /**
     * Bits: 0x1 progress, 0x2 clock, 0x4 view model replaced, 0x8 full rebind.
     */
    private long mDirtyFlags = -1L;
    // local field ids of the observed view model fields
    private static final int vModelChapter = 0;
    private static final int vModelReleaseDate = 1;

    public ReleaseBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 equals the number of local field ids declared above.
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.appbar = (AppBarLayout) bindings[2];
        this.recyclerView = (ExRecyclerView) bindings[4];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.toolbar = (Toolbar) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only id 7 is accepted; other ids return false and change nothing.
            if (7 == variableId) {
                setViewModel((PeriodController) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(@Nullable PeriodController viewModel) {
                this.viewModel = viewModel;
        synchronized(this) {
            // 0x4 alone is enough, because executeBindings() acts on any bit within 0xf.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        // An unknown local id is ignored and reports no change.
        switch (localFieldId) {
            case vModelChapter: {
                return onChangeViewModelChapter((ObservableInt) object, fieldId);
            }
            case vModelReleaseDate: {
                return onChangeViewModelReleaseDate((ObservableField) object, fieldId);
            }
        }
        return false;
    }
    private boolean onChangeViewModelChapter(ObservableInt ModelChapter, int fieldId) {
        // Only field id 0 marks a bit, as in the clock handler below. Other field ids return
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelReleaseDate(ObservableField<String> ModelReleaseDate, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Takes a snapshot and clears it under the lock, so a change notice that arrives
            // mid-pass is kept for the next one.
            mDirtyFlags = 0;
        }
        // variables
        int viewModelChapterGet = 0;
        java.lang.String viewModelChapterContcat2 = null;
        java.lang.String viewModelChapterContcat0 = null;
        ObservableField<java.lang.String> viewModelReleaseDate = null;
        ObservableInt viewModelChapter = null;
        java.lang.String viewModelReleaseDateGet = null;
        PeriodController viewModel = this.viewModel;
        // A single mask covers all four bits because both observables feed one string. A change to
        // either one rebuilds all of it.
        if ((dirtyFlags & 0xfL) != 0) {
            viewModelChapter = viewModel != null ? viewModel.getProgress() : null;
            viewModelReleaseDate = viewModel != null ? viewModel.getClock() : null;
            // Pairs each observable, possibly null, with the local id that onFieldChange(int, Object, int)
            // dispatches on.
            updateRegistration(vModelChapter, viewModelChapter);
            updateRegistration(vModelReleaseDate, viewModelReleaseDate);
            // A null view model or a null progress observable reads as 0.
            viewModelChapterGet = viewModelChapter != null ? viewModelChapter.get() : 0;
            if(viewModelReleaseDate != null) {
                viewModelReleaseDateGet = viewModelReleaseDate.get();
            }
            // The text is built in two steps: first a fixed prefix plus the number, then fixed
            // text plus the clock string. Example: progress 12 gives the prefix, then 12, then the
            // fixed text and the clock value.
            viewModelChapterContcat2 = "\u7b2c" + String.valueOf(viewModelChapterGet);
            // Java appends a null clock string as the four characters null, so the resulting text
            // is never null.
            viewModelChapterContcat0 = ((viewModelChapterContcat2) + ("\u7ae0 - \u53d1\u5e03\u671f: ")) + (viewModelReleaseDateGet);
        }
        
        // Uses the same mask as above, so the text view is written exactly when the string was
        // rebuilt.
        if ((dirtyFlags & 0xfL) != 0) {
            TextViewBindingAdapter.setText(this.titleView, viewModelChapterContcat0);
        }
    }

    @NonNull
    public static ReleaseBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    	
        // A missing or different tag throws before any binding is built.
        if (!"layout/activity_release_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReleaseBinding(bindingComponent, view);
    }
}
