/*
 * Binds a ReleaseModel to a card holding three text views, a text view whose visibility it
 * toggles, and a detail view that it exposes without binding any data to it. Four observables of
 * the model each take a listener slot. The hint in slot 0 feeds the title view, the label in slot
 * 1 the author view, the total in slot 2 the reward view, and the selected flag in slot 3 the
 * container's visibility. Changing the model or one of those fields sets a bit of mDirtyFlags and
 * requests a rebind. executeBindings later reads and clears the mask and refreshes only the views
 * whose bits are set.
 */
package com.elvador.sequence.binding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.period.ReleaseModel;

public class ReleaseItemBinding extends android.databinding.ViewDataBinding {
    
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The detail view has an id but no binding expression, so its id is mapped here to index 5
        // of the array that mapBindings returns.
        sViewsWithIds.put(R.id.detail, 5);
    }
    @NonNull
    private final android.support.v7.widget.CardView mCardView;
    @NonNull
    private final android.widget.TextView mAuthorView;
    @NonNull
    private final android.widget.TextView mTitleView;
    @NonNull
    private final android.widget.TextView mRewardView;
    @Nullable
    private ReleaseModel mViewModel;
    /**
     * Starts at -1L, then the constructor's invalidateAll sets it to 0x20. Bits 0x1 to 0x8 belong
     * to slots 0 to 3 and 0x10 to the model; access is under this object's lock.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.TextView mContainerView;
    /**
     * Exposed to callers; nothing in this class writes to it.
     */
    @NonNull
    public final android.widget.TextView mDetailView;
    
    public ReleaseItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four listener slots and six views: the card at index 0, the author, title, reward and
        // container views at 1 to 4, and the detail view at 5.
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        // Unlike the other views, the detail view's tag is not cleared, because mapBindings found
        // it by id rather than by a binding tag.
        this.mDetailView = ((android.widget.TextView) bindings[5]);
        this.mCardView = ((android.support.v7.widget.CardView) bindings[0]);
        this.mCardView.setTag(null);
        this.mAuthorView = ((android.widget.TextView) bindings[1]);
        this.mAuthorView.setTag(null);
        this.mTitleView = ((android.widget.TextView) bindings[2]);
        this.mTitleView.setTag(null);
        this.mRewardView = ((android.widget.TextView) bindings[3]);
        this.mRewardView.setTag(null);
        this.mContainerView = ((android.widget.TextView) bindings[4]);
        this.mContainerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 belongs to all four view masks (0x31, 0x32, 0x34, 0x38), so every view is
            // refreshed on the next pass.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the id of the bound model variable
        if (7 == variableId) {
            // An object that is not a ReleaseModel throws ClassCastException here; null clears the
            // model.
            setViewModel((ReleaseModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
    
    public void setViewModel(@Nullable ReleaseModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x10 is also in all four masks, so a new or null model re-fetches every observable
            // and moves each listener slot.
            mDirtyFlags |= 0x10L;
        }
        // Listeners on this binding learn that variable 7 changed; the views follow only when the
        // requested rebind runs.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow updateRegistration: 0 is hint, 1 is label, 2 is total, 3 is selected.
        switch (localFieldId) {
            case 0:
                return onChangeTitle((android.databinding.ObservableField) object, fieldId);
            case 1:
                return onChangeAuthor((android.databinding.ObservableField) object, fieldId);
            case 2:
                return onChangeReward((ObservableInt) object, fieldId);
            case 3:
                return onChangeVisibility((ObservableBoolean) object, fieldId);
        }
        // Any other slot does not belong to this binding, so it returns false and causes no
        // rebind.
        return false;
    }
    
    // field id 0 means every property of the observable changed
    private boolean onChangeTitle(android.databinding.ObservableField<String> Title, int fieldId) {
        // A true return makes the base class request a rebind. Slot 0 holds the hint, so bit 0x1
        // reaches just mask 0x31 and the title view.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeAuthor(android.databinding.ObservableField<String> Author, int fieldId) {
        // Slot 1, the label: bit 0x2 reaches only mask 0x32, which covers the author view.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeReward(ObservableInt Reward, int fieldId) {
        // Slot 2, the total: bit 0x4 reaches only mask 0x34, which covers the reward view.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeVisibility(ObservableBoolean Visibility, int fieldId) {
        // Slot 3, the selected flag: bit 0x8 reaches only mask 0x38, which covers the container's
        // visibility.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the mask together under the lock keeps a bit set during this pass for
        // the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelVisibilityGetVISIBLEVISIBLEGONE = 0;
        java.lang.String viewModelTitleGet = null;
        android.databinding.ObservableField<String> viewModelTitle = null;
        java.lang.String viewModelAuthorGet = null;
        ObservableInt viewModelReward = null;
        int viewModelRewardGet = 0;
        boolean viewModelVisibilityGet = false;
        ReleaseModel viewModel = mViewModel;
        android.databinding.ObservableField<String> viewModelAuthor = null;
        java.lang.String viewModelRewardGetGetDescription = null;
        ObservableBoolean viewModelVisibility = null;
        
        // Nothing is read unless at least one bit of 0x3f is set.
        if ((dirtyFlags & 0x3fL) != 0) {
            
            
            if ((dirtyFlags & 0x31L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.hint
                        viewModelTitle = viewModel.getHint();
                    }
                // Re-registering slot 0 with each fetch keeps it on the hint of the current model,
                // so a previous model's hint stops triggering rebinds.
                updateRegistration(0, viewModelTitle);
                    if (viewModelTitle != null) {
                        // read viewModel.hint.get()
                        viewModelTitleGet = viewModelTitle.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.label
                        viewModelAuthor = viewModel.getLabel();
                    }
                updateRegistration(1, viewModelAuthor);
                    if (viewModelAuthor != null) {
                        // read viewModel.label.get()
                        viewModelAuthorGet = viewModelAuthor.get();
                    }
            }
            // 0x34 = 0x20 | 0x10 | 0x4. The total follows a fixed label; for example, 5 gives the
            // label followed by "5", and a missing total gives 0.
            if ((dirtyFlags & 0x34L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.total
                        viewModelReward = viewModel.getTotal();
                    }
                updateRegistration(2, viewModelReward);
                    if (viewModelReward != null) {
                        // read viewModel.total.get()
                        viewModelRewardGet = viewModelReward.get();
                    }
                viewModelRewardGetGetDescription = "\u83b7\u5f97\u603b\u6253\u8d4f\u5206: " + viewModelRewardGet;
            }
            if ((dirtyFlags & 0x38L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.selected
                        viewModelVisibility = viewModel.getSelected();
                    }
                updateRegistration(3, viewModelVisibility);
                    // A missing model or field leaves selected false, which hides the container.
                    if (viewModelVisibility != null) {
                        // read viewModel.selected.get()
                        viewModelVisibilityGet = viewModelVisibility.get();
                    }
                if((dirtyFlags & 0x38L) != 0) {
                    if(viewModelVisibilityGet) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    // read viewModel.selected.get() ? android.view.View.VISIBLE : android.view.View.GONE
                    viewModelVisibilityGetVISIBLEVISIBLEGONE = viewModelVisibilityGet ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }
        // Each write uses the same mask as its read. The order of these writes does not matter,
        // because each one touches a separate view.
        if ((dirtyFlags & 0x32L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mAuthorView, viewModelAuthorGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, viewModelTitleGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mRewardView, viewModelRewardGetGetDescription);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // GONE removes the container from layout, so its space collapses while selected is
            // false.
            this.mContainerView.setVisibility(viewModelVisibilityGetVISIBLEVISIBLEGONE);
        }
    }
    
    @NonNull
    public static ReleaseItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag marker; any other tag throws and names the tag
        // found.
        if (!"layout/item_release_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReleaseItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.hint
        flag 1 (0x2L): viewModel.label
        flag 2 (0x4L): viewModel.total
        flag 3 (0x8L): viewModel.selected
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): android.view.View.GONE
        flag 7 (0x80L): android.view.View.VISIBLE
    flag mapping end*/
}
