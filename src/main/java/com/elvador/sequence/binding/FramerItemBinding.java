/*
 * Binds one work card to a FrameKey and shows its title, sketch and type as text. A change in one
 * of the three string observables sets bit 1, 2 or 4 in mDirtyFlags, setWork sets 8 and
 * invalidateAll sets 16; each call then requests a rebind. executeBindings reads and clears the
 * bits and rewrites only the text views whose masks include them: the title into nameView, the
 * sketch into detailView and the type into tagView.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import com.elvador.sequence.activity.works.FrameKey;

public class FramerItemBinding extends ViewDataBinding {
    /**
     * Begins with all bits set, then the constructor's invalidateAll call replaces it with 16.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final CardView cardView;
    @NonNull
    private final TextView nameView;
    @NonNull
    private final TextView detailView;
    @NonNull
    private final TextView tagView;
    @Nullable
    private FrameKey mWork;

    public FramerItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observable slots: type, sketch and title.
        super(bindingComponent, root, 3);
        // mapBindings returns four views; the card is cast and untagged but receives no data.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.detailView = (TextView) bindings[2];
        this.detailView.setTag(null);
        this.tagView = (TextView) bindings[3];
        this.tagView.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 is in masks 25, 26 and 28, so the first pass writes all three text views even
            // with no model.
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
        // Variable id 7 is the only one accepted; others return false and leave state untouched.
        if (7 == variableId) {
            this.setWork((FrameKey) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setWork(@Nullable FrameKey Work) {
        this.mWork = Work;
        synchronized (this) {
            // Bit 8 is in every slot mask, so a new model makes all three observables be re-read
            // and re-registered.
            this.mDirtyFlags |= 8L;
        }

        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        // Slot order must match updateRegistration: type 0, sketch 1, title 2.
        switch (localFieldId) {
            case 0:
                changed = this.onChangeWorkType((ObservableField<String>) object, fieldId);
                break;
            case 1:
                changed = this.onChangeWorkDetail((ObservableField<String>) object, fieldId);
                break;
            case 2:
                changed = this.onChangeWorkTitle((ObservableField<String>) object, fieldId);
                break;
            default:
                changed = false;
        }

        return changed;
    }

    /**
     * Each of the three handlers sets its bit only for fieldId 0 and returns true; anything else
     * returns false.
     */
    private boolean onChangeWorkType(ObservableField<String> WorkType, int fieldId) {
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

    private boolean onChangeWorkDetail(ObservableField<String> WorkDetail, int fieldId) {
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

    private boolean onChangeWorkTitle(ObservableField<String> WorkTitle, int fieldId) {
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
            dirtyFlags = this.mDirtyFlags;
            // Snapshot and clear happen in one locked step so bits raised during the pass are not
            // dropped.
            this.mDirtyFlags = 0L;
        }

        ObservableField<String> workType = null;
        // The model is read once into a local so every block uses the same instance.
        FrameKey Work1 = this.mWork;
        String typeText = null;
        String sketchText = null;
        String titleText = null;
        // Each bit of dirtyFlags marks which observable (or the model itself) changed
        if ((dirtyFlags & 31L) != 0L) {
            // 25 is 16, 8 and 1: the type observable.
            if ((dirtyFlags & 25L) != 0L) {
                if (Work1 != null) {
                    workType = Work1.getType();
                }

                // Slot 0 follows the current model's type, or nothing without a model, in which
                // case tagView is set to null text.
                this.updateRegistration(0, workType);
                if (workType != null) {
                    typeText = workType.get();
                }
            }

            // 26 is 16, 8 and 2: the sketch observable.
            if ((dirtyFlags & 26L) != 0L) {
                ObservableField<String> workSketch = null;
                if (Work1 != null) {
                    workSketch = Work1.getSketch();
                }

                this.updateRegistration(1, workSketch);
                // Four tab characters are put before the sketch text, so a sketch Draft is shown
                // as Draft after four tabs.
                sketchText = "\t\t\t\t" + (workSketch != null ? workSketch.get() : null);
            }

            // 28 is 16, 8 and 4: the title observable.
            if ((dirtyFlags & 28L) != 0L) {
                ObservableField<String> workTitle = null;
                if (Work1 != null) {
                    workTitle = Work1.getTitle();
                }

                // Slot 2 tracks the title; with no model nameView is set to null text.
                this.updateRegistration(2, workTitle);
                if (workTitle != null) {
                    titleText = workTitle.get();
                }
            }
        }

        if ((dirtyFlags & 28L) != 0L) {
            // nameView shows the title and tagView the type; each is written only when its own
            // bits are set.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, titleText);
        }

        if ((dirtyFlags & 26L) != 0L) {
            // detailView receives the tab-prefixed sketch, gated by mask 26.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailView, sketchText);
        }

        if ((dirtyFlags & 25L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tagView, typeText);
        }
    }

    @NonNull
    public static FramerItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/item_framer_0 is bound; any other tag, or none, throws a
        // RuntimeException quoting the tag found.
        if ("layout/item_framer_0".equals(view.getTag())) {
            return new FramerItemBinding(bindingComponent, view);
        } else {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    }
}
