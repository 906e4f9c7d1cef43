/*
 * Fills one chart row from a ChartsModel by turning three observables into text. Bits 1, 2 and 4
 * in mDirtyFlags stand for the numerical, rank and nick observables, 8 for a new model from
 * setChart and 16 for invalidateAll. executeBindings reads and clears them and writes only the
 * matching views. The rank goes to countView, the nick to valueView and the numerical value to
 * labelView, while bind builds the object only for a root carrying the item_charts layout tag.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.elvador.sequence.fragment.centre.ChartsModel;

public class ChartsItemBinding extends ViewDataBinding {
    private long mDirtyFlags = -1;
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final TextView countView;
    @NonNull
    private final TextView valueView;
    @NonNull
    private final TextView labelView;
    @Nullable
    private ChartsModel mChart;

    public ChartsItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observable slots, 0 to 2, against four views from mapBindings; the root container
        // is cast and untagged but never receives data.
        super(bindingComponent, root, 3);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.countView = (TextView) bindings[1];
        this.countView.setTag(null);
        this.valueView = (TextView) bindings[2];
        this.valueView.setTag(null);
        this.labelView = (TextView) bindings[3];
        this.labelView.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 16 is a bit that every mask below contains, so the first pass writes all three text
            // views.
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
        switch (variableId) {
            // Id 7 is the only variable this binding takes; any other id returns false.
            case 7:
                this.setChart((ChartsModel) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setChart(@Nullable ChartsModel Chart) {
        this.mChart = Chart;
        synchronized (this) {
            // Bit 8 sits in masks 25, 26 and 28, so a new model refreshes all three slots and
            // texts.
            this.mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        switch (localFieldId) {
            case 0:
                // Slot numbers match the updateRegistration calls: numerical 0, rank 1, nick 2.
                changed = this.onChangeItemCount((ObservableInt) object, fieldId);
                break;
            case 1:
                changed = this.onChangeItemTotal((ObservableInt) object, fieldId);
                break;
            case 2:
                changed = this.onChangeItemLabel((ObservableField<String>) object, fieldId);
                break;
            default:
                changed = false;
        }

        return changed;
    }

    /**
     * Like the other two handlers, this one reacts only to fieldId 0; here it sets bit 1, so only
     * labelView is rewritten.
     */
    private boolean onChangeItemCount(ObservableInt ItemCount, int fieldId) {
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

    private boolean onChangeItemTotal(ObservableInt ItemTotal, int fieldId) {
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

    private boolean onChangeItemLabel(ObservableField<String> ItemLabel, int fieldId) {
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
            // Snapshot and clear happen under one lock so bits raised mid-pass survive for the
            // next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ObservableInt itemCount = null;
        String itemCountText = null;
        ChartsModel Chart = this.mChart;
        String itemTotalText = null;
        String itemLabelText = null;
        // Each bit of dirtyFlags marks which observable (or the model itself) changed
        if ((dirtyFlags & 31L) != 0L) {
            if ((dirtyFlags & 25L) != 0L) {
                if (Chart != null) {
                    itemCount = Chart.getNumerical();
                }

                this.updateRegistration(0, itemCount);
                // Concatenating with an empty string turns the int into text; with no model or
                // observable it falls back to 0, so labelView shows 0 rather than nothing.
                itemCountText = "" + (itemCount != null ? itemCount.get() : 0);
            }

            if ((dirtyFlags & 26L) != 0L) {
                ObservableInt itemTotal = null;
                if (Chart != null) {
                    itemTotal = Chart.getRank();
                }

                this.updateRegistration(1, itemTotal);
                // Same conversion for the rank: rank 12 becomes the text 12, and a missing rank
                // becomes 0.
                itemTotalText = "" + (itemTotal != null ? itemTotal.get() : 0);
            }

            if ((dirtyFlags & 28L) != 0L) {
                ObservableField<String> itemLabel = null;
                if (Chart != null) {
                    itemLabel = Chart.getNick();
                }

                // Unlike the two numbers, a missing nick leaves itemLabelText null instead of a
                // default.
                this.updateRegistration(2, itemLabel);
                if (itemLabel != null) {
                    itemLabelText = itemLabel.get();
                }
            }
        }

        // countView receives the rank text, not the numerical one; its write is gated by mask 26,
        // which holds the rank bit.
        if ((dirtyFlags & 26L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countView, itemTotalText);
        }

        if ((dirtyFlags & 28L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.valueView, itemLabelText);
        }

        if ((dirtyFlags & 25L) != 0L) {
            // labelView receives the numerical text, gated by mask 25.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.labelView, itemCountText);
        }
    }

    @NonNull
    public static ChartsItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root whose tag is not exactly layout/item_charts_0 makes bind throw a
        // RuntimeException naming the tag found.
        if ("layout/item_charts_0".equals(view.getTag())) {
            return new ChartsItemBinding(bindingComponent, view);
        } else {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    }
}
