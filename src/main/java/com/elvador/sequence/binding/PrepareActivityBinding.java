/*
 * Binds a screen whose content text and two visibilities follow a PeriodViewModel. The view model
 * arrives through setViewModel, which marks bit 0x8. Its three observables (rating, content and
 * reward) are paired with local ids 0 to 2, and a change notice for each one marks 0x1, 0x2 or
 * 0x4 through onFieldChange(int, Object, int). executeBindings() takes a snapshot of the bits and re-reads only the
 * observables whose own bit, the view-model bit or the full-rebind bit 0x10 is set. It then writes
 * the matching views.
 */
package com.elvador.sequence.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.ObservableDouble;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.period.PeriodViewModel;

public class PrepareActivityBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        // Slots 4 to 6 are mapped by id. Slots 0 to 3 are the root, the content text, the
        // rating-driven layout and the rating label, which gives 7 slots.
        sViewsWithIds.put(R.id.rating, 6);
    }
    // views
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final TextView ratingLabel;
    @NonNull
    public final RatingBar ratingBar;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    private final TextView contentView;
    // variables
    @Nullable
    private PeriodViewModel viewModel;
    /**
     * Bits: 0x1 rating, 0x2 content, 0x4 reward, 0x8 view model replaced, 0x10 full rebind.
     */
    private long mDirtyFlags = -1L;
    // local field ids of the observed view model fields
    private static final int vModelRating = 0;
    private static final int vModelContent = 1;
    private static final int vModelReward = 2;

    public PrepareActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 equals the number of local field ids declared above.
        super(bindingComponent, root, 3);
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.appbar = (AppBarLayout) bindings[4];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contentView = (TextView) bindings[1];
        this.contentView.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.ratingBar = (RatingBar) bindings[6];
        this.ratingLabel = (TextView) bindings[3];
        this.ratingLabel.setTag(null);
        this.toolbar = (Toolbar) bindings[5];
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
                // 0x10 is part of every mask executeBindings() tests (0x19, 0x1a, 0x1c), so a full rebind
                // refreshes all three views.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only id 7 is accepted; any other id reports false and leaves the view model
            // unchanged. A value of another type fails the cast.
            if (7 == variableId) {
                setViewModel((PeriodViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(@Nullable PeriodViewModel viewModel) {
                this.viewModel = viewModel;
        synchronized(this) {
            // Replacing the view model marks 0x8, which every mask in executeBindings() contains, so all three
            // observables are re-read from the new model.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        // Dispatches by the local id that was paired with each observable in executeBindings(). An unknown id is
        // ignored and reports no change.
        switch (localFieldId) {
            case vModelRating: {
                return onChangeViewModelRating((ObservableInt) object, fieldId);
            }
            case vModelContent: {
                return onChangeViewModelContent((ObservableField) object, fieldId);
            }
            case vModelReward: {
                return onChangeViewModelReward((ObservableDouble) object, fieldId);
            }
        }
        return false;
    }
    private boolean onChangeViewModelRating(ObservableInt ModelRating, int fieldId) {
        // Only field id 0 counts, and the same holds in all three handlers. Any other field id
        // returns false without marking anything.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelContent(ObservableField<String> ModelContent, int fieldId) {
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
    private boolean onChangeViewModelReward(ObservableDouble ModelReward, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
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
            // Takes a snapshot and clears it under the lock, so a change notice that arrives
            // during this pass is kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        
        // variables
        boolean viewModelRewardGtDouble0 = false;
        ObservableField<String> viewModelContent = null;
        boolean viewModelRatingInt0 = false;
        ObservableInt viewModelRating = null;
        int viewModelRatingInt0ViewVISIBLEViewGONE = 0;
        PeriodViewModel viewModel = this.viewModel;
        ObservableDouble viewModelReward = null;
        int viewModelRewardGtDouble0ViewVISIBLEViewGONE = 0;
        java.lang.String viewModelContentGet = null;
        // 0x1f is any of the five bits. Each inner block then narrows to its own bit plus 0x8 and
        // 0x10.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                // A null view model yields a null observable. That reads as rating 0 below, which
                // makes the layout visible.
                viewModelRating = viewModel != null ? viewModel.getRating() : null;
                // Pairs this observable, possibly null, with vModelRating, the id that onFieldChange(int,
                // Object, int) dispatches on.
                updateRegistration(vModelRating, viewModelRating);
                viewModelRatingInt0 = (viewModelRating != null ? viewModelRating.get() : 0) == 0;
                if((dirtyFlags & 0x19L) != 0) {
                    if(viewModelRatingInt0) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // Example: rating 0 gives VISIBLE, and rating 3 gives GONE.
                viewModelRatingInt0ViewVISIBLEViewGONE = ((viewModelRatingInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                viewModelContent = viewModel != null ? viewModel.getContent() : null;
                updateRegistration(vModelContent, viewModelContent);
                // With no content observable, the string stays null, and null is what the content view
                // receives.
                if(viewModelContent != null) {
                    viewModelContentGet = viewModelContent.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                viewModelReward = viewModel != null ? viewModel.getReward() : null;
                updateRegistration(vModelReward, viewModelReward);
                // A null reward reads as 0.0, which passes the >= 0.0 test. Only a negative
                // value, such as -1.5, yields GONE.
                viewModelRewardGtDouble0 = (viewModelReward != null ? viewModelReward.get() : 0.0) >= 0.0;
                if((dirtyFlags & 0x1cL) != 0) {
                    if(viewModelRewardGtDouble0) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                viewModelRewardGtDouble0ViewVISIBLEViewGONE = ((viewModelRewardGtDouble0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        
        // Each view is written only under the same mask that computed its value, so the view of an
        // unchanged observable is left alone.
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.contentView, viewModelContentGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.mboundView2.setVisibility(viewModelRatingInt0ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.ratingLabel.setVisibility(viewModelRewardGtDouble0ViewVISIBLEViewGONE);
        }
    }

    @NonNull
    public static PrepareActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    	
        if (!"layout/activity_prepare_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PrepareActivityBinding(bindingComponent, view);
    }
}
