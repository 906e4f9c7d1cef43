/*
 * Binds one list row of three text views to a RewardModel, where the rank number, the caption
 * string and the amount number each come from their own observable. setViewModel (variable id 7)
 * swaps the model and marks bit 0x8, while changes inside the observables reach onFieldChange and
 * mark a per-field bit. executeBindings reads only the observables selected by the set bits and
 * converts the two numbers to decimal strings. It re-points the watch slots and rewrites only the
 * affected views.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.activity.period.RewardModel;

public class RewardItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * No views are found by id. All four views, the row layout and its three text views, come from
     * slots 0 to 3 of the array that mapBindings fills.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bits: 0x1 rank, 0x2 caption, 0x4 amount, 0x8 model replaced, 0x10 full refresh. The
     * constructor's invalidateAll sets 0x10.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout rewardLayout;
    @NonNull
    private final TextView rewardNameText;
    @NonNull
    private final TextView rewardDateText;
    @NonNull
    private final TextView rewardCountText;
    
    @Nullable
    private RewardModel viewModel;

    public RewardItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three watch slots: 0 for the rank, 1 for the caption, 2 for the amount.
        super(bindingComponent, root, 3);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rewardLayout = (LinearLayout) bindings[0];
        this.rewardLayout.setTag(null);
        this.rewardNameText = (TextView) bindings[1];
        this.rewardNameText.setTag(null);
        this.rewardDateText = (TextView) bindings[2];
        this.rewardDateText.setTag(null);
        this.rewardCountText = (TextView) bindings[3];
        this.rewardCountText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x10L;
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
                setViewModel((RewardModel) variableValue);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setViewModel(@Nullable RewardModel ViewModel) {
        this.viewModel = ViewModel;
         synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

     @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls in executeBindings; an unknown slot
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeCount((ObservableInt) object, fieldId);
            case 1 :
                return onChangeTitle((ObservableField) object, fieldId);
            case 2 :
                return onChangeValue((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCount(ObservableInt Count, int fieldId) {
        // Only field id 0 sets the rank bit; other ids return false.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
            return true;
        }
        return false;
    }
    private boolean onChangeValue(ObservableInt Value, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are taken and zeroed under the lock, so a change during the pass marks the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int rewardModelValueInt = 0;
        ObservableInt rewardModelCount = null;
        int rewardModelCountInt = 0;
        RewardModel rewardModel = viewModel;
        String stringValueOfRewardModelCount = null;
        ObservableField<String> rewardModelTitle = null;
        String rewardModelTitleGet = null;
        String stringValueOfRewardModelValue = null;
        ObservableInt rewardModelValue = null;

        if ((dirtyFlags & 0x1fL) != 0) {

                // 0x19 is the rank bit plus the model and full-refresh bits 0x18, so a rank-only
                // change (flags 0x1) skips the caption and amount branches.
                if ((dirtyFlags & 0x19L) != 0) {

                        // Without a model the rank stays 0, so the view shows "0" rather than
                        // being cleared.
                        if (rewardModel != null) {
                            // read viewModel.rank
                            rewardModelCount = rewardModel.getRank();
                        }
                        // Slot 0 follows the current model's rank observable, or null when there
                        // is no model.
                        updateRegistration(0, rewardModelCount);

                        if (rewardModelCount != null) {
                            // read viewModel.count.get()
                            rewardModelCountInt = rewardModelCount.get();
                        }

                    // read ("") + (viewModel.count.get())
                    stringValueOfRewardModelCount = ("") + (rewardModelCountInt);
                }
                if ((dirtyFlags & 0x1aL) != 0) {

                        if (rewardModel != null) {
                            // read viewModel.title
                            rewardModelTitle = rewardModel.getCaption();
                        }
                        updateRegistration(1, rewardModelTitle);

                        if (rewardModelTitle != null) {
                            // read viewModel.title.get()
                            rewardModelTitleGet = rewardModelTitle.get();
                        }
                }
                // Example: amount 250 produces "250" through string concatenation; a missing model
                // or amount observable yields "0".
                if ((dirtyFlags & 0x1cL) != 0) {

                        if (rewardModel != null) {
                            // read viewModel.value
                            rewardModelValue = rewardModel.getAmount();
                        }
                        updateRegistration(2, rewardModelValue);

                        if (rewardModelValue != null) {
                            // read viewModel.value.get()
                            rewardModelValueInt = rewardModelValue.get();
                        }

                    // read ("") + (viewModel.value.get())
                    stringValueOfRewardModelValue = ("") + (rewardModelValueInt);
                }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {
            // The rank string goes into rewardNameText, the caption into rewardDateText and the
            // amount into rewardCountText.
            TextViewBindingAdapter.setText(this.rewardNameText, stringValueOfRewardModelCount);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.rewardDateText, rewardModelTitleGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.rewardCountText, stringValueOfRewardModelValue);
        }
    }
    @NonNull
    public static RewardItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A row view that was not tagged with this layout's tag fails with a RuntimeException
        // naming the tag it carries.
        if (!"layout/item_reward_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RewardItemBinding(bindingComponent, view);
    }

}
