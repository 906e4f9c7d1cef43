/*
 * Binds one comparison card to a CompareModel. The title observable sets the card's text, a
 * boolean shows or hides the arrow image, and a double decides whether the score icon appears.
 * Bits 1, 2 and 4 stand for the title, visible and score observables, 8 for a model passed to
 * setPeriod and 16 for invalidateAll. A change sets its bit and requests a rebind; executeBindings
 * then reads and clears the bits and touches only the views whose masks match.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableDouble;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.elvador.sequence.activity.period.CompareModel;

public class CompareItemBinding extends ViewDataBinding {
    /**
     * Begins with every bit set; the constructor's invalidateAll call narrows it to 16.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final CardView cardView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final ImageView arrowView;
    @NonNull
    private final ImageView scoreIconView;
    @Nullable
    private CompareModel mPeriod;

    public CompareItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observable slots for title, visible and score; mapBindings returns the four views
        // cast below.
        super(bindingComponent, root, 3);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.arrowView = (ImageView) bindings[2];
        this.arrowView.setTag(null);
        this.scoreIconView = (ImageView) bindings[3];
        this.scoreIconView.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 appears in masks 25, 26 and 28, so the first pass sets the title and both
            // visibilities.
            this.mDirtyFlags = 16L;
        }

        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            boolean pending;
            if (this.mDirtyFlags != 0L) {
                pending = true;
            } else {
                pending = false;
            }

            return pending;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 7 reaches setPeriod; any other id returns false and leaves the model unchanged.
        if (7 == variableId) {
            this.setPeriod((CompareModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setPeriod(@Nullable CompareModel Period) {
        this.mPeriod = Period;
        synchronized (this) {
            // Bit 8 is part of every slot mask, so all three observables are re-read and
            // re-registered from the new model.
            this.mDirtyFlags |= 8L;
        }

        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        // Slot order matches updateRegistration in executeBindings: title 0, visible 1, score 2.
        switch (localFieldId) {
            case 0:
                changed = this.onChangeItemTitle((ObservableField<String>) object, fieldId);
                break;
            case 1:
                changed = this.onChangeItemVisible((ObservableBoolean) object, fieldId);
                break;
            case 2:
                changed = this.onChangeItemScore((ObservableDouble) object, fieldId);
                break;
            default:
                changed = false;
        }

        return changed;
    }

    /**
     * Each handler sets its bit only when fieldId is 0 and returns true; other field ids return
     * false with no bit set.
     */
    private boolean onChangeItemTitle(ObservableField<String> ItemTitle, int fieldId) {
        boolean changed;
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1L;
                }

                changed = true;
                break;
            default:
                changed = false;
        }

        return changed;
    }

    private boolean onChangeItemVisible(ObservableBoolean ItemVisible, int fieldId) {
        boolean changed;
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2L;
                }

                changed = true;
                break;
            default:
                changed = false;
        }

        return changed;
    }

    /**
     * Score changes set bit 4, which only the score-icon mask 28 contains.
     */
    private boolean onChangeItemScore(ObservableDouble ItemScore, int fieldId) {
        boolean changed;
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4L;
                }

                changed = true;
                break;
            default:
                changed = false;
        }

        return changed;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copy and reset happen together under the lock, so a change raised while views are
            // being written is kept for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String itemTitle1Get = null;
        ObservableField<String> itemTitle1 = null;
        boolean itemVisible = false;
        int itemVisible1 = 0;
        ObservableDouble itemScore1 = null;
        double itemScore1Get = 0;
        int itemScoreInt0 = 0;
        ObservableBoolean itemVisible3 = null;
        // The model is read once so every block works against the same instance.
        CompareModel Period = this.mPeriod;
        long updatedFlags;
        // Each bit of dirtyFlags marks which observable (or the model itself) changed
        if ((dirtyFlags & 31L) != 0L) {
            if ((dirtyFlags & 25L) != 0L) {
                if (Period != null) {
                    itemTitle1 = Period.getTitle();
                }

                // Slot 0 now follows the current model's title, or nothing when the model is null,
                // in which case the title view gets null text.
                this.updateRegistration(0, itemTitle1);
                if (itemTitle1 != null) {
                    itemTitle1Get = itemTitle1.get();
                }
            }

            if ((dirtyFlags & 26L) != 0L) {
                if (Period != null) {
                    itemVisible3 = Period.getVisible();
                }

                // Slot 1 tracks the visible flag; without a model or flag the default false stays.
                this.updateRegistration(1, itemVisible3);
                if (itemVisible3 != null) {
                    itemVisible = itemVisible3.get();
                }

                if ((dirtyFlags & 26L) != 0L) {
                    if (itemVisible) {
                        updatedFlags = dirtyFlags | 256L;
                    } else {
                        updatedFlags = dirtyFlags | 128L;
                    }

                    dirtyFlags = updatedFlags;
                }

                // A null model or flag counts as false and hides the arrow.
                if (itemVisible) {
                    itemVisible1 = View.VISIBLE;
                } else {
                    itemVisible1 = View.GONE;
                }
            }

            if ((dirtyFlags & 28L) != 0L) {
                if (Period != null) {
                    itemScore1 = Period.getScore();
                }

                this.updateRegistration(2, itemScore1);
                if (itemScore1 != null) {
                    itemScore1Get = itemScore1.get();
                }

                // Only a strictly positive score shows the icon: 0.5 gives VISIBLE, while 0, a
                // negative score or a missing model give GONE.
                boolean itemScoreInt00 = itemScore1Get > 0.0D;
                if ((dirtyFlags & 28L) != 0L) {
                    if (itemScoreInt00) {
                        updatedFlags = dirtyFlags | 64L;
                    } else {
                        updatedFlags = dirtyFlags | 32L;
                    }

                    dirtyFlags = updatedFlags;
                }

                if (itemScoreInt00) {
                    itemScoreInt0 = View.VISIBLE;
                } else {
                    itemScoreInt0 = View.GONE;
                }
            }
        }

        // Each setter runs only when its own mask matches, so a score change leaves the title and
        // arrow untouched.
        if ((dirtyFlags & 25L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, itemTitle1Get);
        }

        if ((dirtyFlags & 26L) != 0L) {
            this.arrowView.setVisibility(itemVisible1);
        }

        if ((dirtyFlags & 28L) != 0L) {
            this.scoreIconView.setVisibility(itemScoreInt0);
        }
    }

    @NonNull
    public static CompareItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // bind accepts only a root tagged layout/item_compare_0 and throws a RuntimeException for
        // any other tag or none.
        if ("layout/item_compare_0".equals(view.getTag())) {
            return new CompareItemBinding(bindingComponent, view);
        } else {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    }
}
