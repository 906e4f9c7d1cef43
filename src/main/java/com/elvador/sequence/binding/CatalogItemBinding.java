/*
 * Keeps one catalog list card in step with a CatalogModel. setCatalog, or a change in one of the
 * model's four observables, sets a bit in mDirtyFlags and asks for a rebind. executeBindings later
 * reads and clears those bits and updates only the views whose bits are set. Bits 1, 2, 4 and 8
 * stand for the selected, number, writer and subtitle observables, 16 for a new model and 32 for a
 * full invalidation. The title shows the number and subtitle, the subtitle view shows the writer,
 * and the selected flag hides the inner container; bind only builds the binding for a root
 * carrying the item_catalog layout tag.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.elvador.sequence.activity.works.CatalogModel;

public class CatalogItemBinding extends ViewDataBinding {
    /**
     * Starts with every bit set; the constructor's invalidateAll call then replaces it with 32, a
     * bit that every mask in executeBindings includes.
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
    private final TextView subtitleView;
    @NonNull
    private final LinearLayout container;
    @Nullable
    private CatalogModel mCatalog;

    public CatalogItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 passed to the superclass is the number of observable slots, matching localFieldId
        // cases 0 to 3 in onFieldChange; the 4 passed to mapBindings is the number of views cast
        // below.
        super(bindingComponent, root, 4);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        // Each bound view has its tag cleared once it is fetched, and only after all four does the
        // root get tagged through setRootTag.
        this.cardView.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);
        this.container = (LinearLayout) bindings[3];
        this.container.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass fills every view even before
        // any model is set.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR: any pending bits are replaced by 32, which already lies
            // in every mask, so no view is skipped.
            this.mDirtyFlags = 32L;
        }

        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending means at least one bit is still set; executeBindings clears them all at once
        // under the same lock.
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
        // Only variable id 7 is accepted and forwarded to setCatalog; any other id returns false
        // without touching state.
        boolean variableSet = true;
        switch (variableId) {
            case 7:
                this.setCatalog((CatalogModel) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setCatalog(@Nullable CatalogModel Catalog) {
        // The field is written outside the lock, and only bit 16 is set under it; that bit makes
        // the next pass re-read all four observables from the new model.
        this.mCatalog = Catalog;
        synchronized (this) {
            this.mDirtyFlags |= 16L;
        }

        // Reports the same id 7 that setVariable accepts.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        // The slot numbers must match the updateRegistration calls in executeBindings. Slot 2
        // holds the writer and slot 3 the subtitle.
        switch (localFieldId) {
            case 0:
                changed = this.onChangeCatalogSelected((ObservableBoolean) object, fieldId);
                break;
            case 1:
                changed = this.onChangeCatalogNumber((ObservableInt) object, fieldId);
                break;
            case 2:
                changed = this.onChangeCatalogWriter((ObservableField<String>) object, fieldId);
                break;
            case 3:
                changed = this.onChangeCatalogSubtitle((ObservableField<String>) object, fieldId);
                break;
            default:
                changed = false;
        }

        return changed;
    }

    /**
     * Each change handler sets its own bit only when fieldId is 0 and then returns true; any other
     * fieldId returns false and leaves mDirtyFlags as it is. Here the bit is 1, part of mask 49.
     */
    private boolean onChangeCatalogSelected(ObservableBoolean CatalogSelected, int fieldId) {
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

    /**
     * Bit 2 is in mask 58 only, so a number change refreshes just the title.
     */
    private boolean onChangeCatalogNumber(ObservableInt CatalogNumber, int fieldId) {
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
     * Bit 4 is in mask 52 only, so a writer change touches just the subtitle view.
     */
    private boolean onChangeCatalogWriter(ObservableField<String> CatalogWriter, int fieldId) {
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

    /**
     * Bit 8 shares mask 58 with the number, because both feed the title text.
     */
    private boolean onChangeCatalogSubtitle(ObservableField<String> CatalogSubtitle, int fieldId) {
        boolean changed;
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8L;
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
            // Bits are copied and cleared in one locked step, so a change that arrives during this
            // pass sets a fresh bit that is left for a later pass instead of being wiped.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ObservableBoolean catalogSelected = null;
        // The model is read once into a local so every block below works against the same instance
        // even if setCatalog runs meanwhile.
        CatalogModel Catalog = this.mCatalog;
        int containerVisibility = 0;
        String titleText = null;
        String subtitleText = null;
        // Each bit of dirtyFlags marks which observable (or the model itself) changed
        if ((dirtyFlags & 63L) != 0L) {
            // Mask 49 is 32, 16 and 1: a full invalidation, a new model or a change of the
            // selected flag.
            if ((dirtyFlags & 49L) != 0L) {
                if (Catalog != null) {
                    catalogSelected = Catalog.getSelected();
                }

                // Re-points slot 0 at the current model's flag, or at null when there is no model,
                // so later toggles come back through onFieldChange as localFieldId 0.
                this.updateRegistration(0, catalogSelected);
                boolean selected = false;
                if (catalogSelected != null) {
                    selected = catalogSelected.get();
                }

                if ((dirtyFlags & 49L) != 0L) {
                    if (selected) {
                        dirtyFlags |= 128L;
                    } else {
                        dirtyFlags |= 64L;
                    }
                }

                if (selected) {
                    // Selected hides the container; unselected, or a null model, leaves it
                    // visible.
                    containerVisibility = View.GONE;
                }
            }

            // 58 is 32, 16, 8 and 2. The title depends on both the number (slot 1) and the subtitle
            // (slot 3).
            if ((dirtyFlags & 58L) != 0L) {
                ObservableInt catalogNumber = null;
                ObservableField<String> catalogSubtitle = null;
                if (Catalog != null) {
                    catalogNumber = Catalog.getNumber();
                    catalogSubtitle = Catalog.getSubtitle();
                }

                // Slots 1 and 3 are re-registered together because a change in either rebuilds the
                // whole title.
                this.updateRegistration(1, catalogNumber);
                this.updateRegistration(3, catalogSubtitle);
                int index = 0;
                if (catalogNumber != null) {
                    index = catalogNumber.get();
                }

                String content = null;
                if (catalogSubtitle != null) {
                    content = catalogSubtitle.get();
                }

                // For number 3 and subtitle Intro this gives 3 - Intro; with no number observable
                // the index part stays 0.
                titleText = index + " - " + content;
            }

            // 52 is 32, 16 and 4: the writer observable in slot 2 feeds the subtitle view.
            if ((dirtyFlags & 52L) != 0L) {
                ObservableField<String> catalogWriter = null;
                if (Catalog != null) {
                    catalogWriter = Catalog.getWriter();
                }

                // Slot 2 follows the model's writer observable; with no model subtitleText stays
                // null and the subtitle view gets null text.
                this.updateRegistration(2, catalogWriter);
                if (catalogWriter != null) {
                    subtitleText = catalogWriter.get();
                }
            }
        }

        // Each view is written only when its own mask matches, so a writer change leaves the title
        // and container as they are.
        if ((dirtyFlags & 58L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleText);
        }

        if ((dirtyFlags & 52L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, subtitleText);
        }

        if ((dirtyFlags & 49L) != 0L) {
            // containerVisibility starts at 0, the value of View.VISIBLE, so only the selected
            // branch above can make it GONE.
            this.container.setVisibility(containerVisibility);
        }
    }

    @NonNull
    public static CatalogItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag; any other tag, or none, ends in a
        // RuntimeException that quotes the tag found.
        if ("layout/item_catalog_0".equals(view.getTag())) {
            return new CatalogItemBinding(bindingComponent, view);
        } else {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    }
}
