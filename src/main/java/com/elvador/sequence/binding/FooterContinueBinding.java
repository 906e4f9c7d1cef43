/*
 * Binds a ContinueModel to a footer made of a CardView, three TextViews and a LinearLayout,
 * keeping each view in step with one observable of the model. A change to any registered
 * observable arrives in onFieldChange, which sets one bit in dirtyFlags and returns true;
 * setViewModel and invalidateAll set their own bits and request a rebind. executeBindings later
 * takes and clears the bits under the object's lock, re-reads only the observables whose bit (or
 * the model or full-invalidate bit) is set, and pushes the results into the views. Bits used: 0x1
 * bannerVisible, 0x2 buttonEnabled, 0x4 countdown text, 0x8 period state, 0x10 tip text, 0x20
 * model replaced, 0x40 full invalidate.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.activity.works.ContinueModel;

public class FooterContinueBinding extends ViewDataBinding {

    /**
     * There are no included layouts and no id-only views, so mapBindings finds the five bound
     * views by their binding tags alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    @NonNull
    private final CardView card;
    @NonNull
    private final TextView TextView;
    @NonNull
    private final TextView TextView2;
    @NonNull
    private final TextView TextView3;
    @NonNull
    private final LinearLayout container;
    /**
     * When null, executeBindings treats every observable as absent: both visibilities become GONE
     * and the title and tip texts null.
     */
    @Nullable
    private ContinueModel viewModel;
    /**
     * Starts with all bits set, so hasPendingBindings reports true from construction; the
     * constructor's invalidateAll then narrows it to 0x40.
     */
    private long dirtyFlags = -1;

    public FooterContinueBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the number of local observable slots, ids 0 to 4, shared by updateRegistration
        // and onFieldChange.
        super(bindingComponent, root, 5);
        // mapBindings returns a five-element array indexed by each view's binding tag; index 0 is
        // the root card.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);

        this.card = (CardView) bindings[0];
        // Each bound view's tag is cleared after lookup; setRootTag then stores this binding on
        // the root.
        this.card.setTag(null);
        this.TextView = (TextView) bindings[1];
        this.TextView.setTag(null);
        this.TextView2 = (TextView) bindings[2];
        this.TextView2.setTag(null);
        this.TextView3 = (TextView) bindings[3];
        this.TextView3.setTag(null);
        this.container = (LinearLayout) bindings[4];
        this.container.setTag(null);

        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view even before a model
        // is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {

        synchronized (this) {
            // Assigns rather than ORs: 0x40 alone is enough, since every section mask in
            // executeBindings includes it.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit awaits executeBindings, including the initial all-set value.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 7 is accepted; any other id leaves the binding unchanged and returns
        // false.
        if (7 == variableId) {
            setViewModel((ContinueModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable ContinueModel ViewModel) {
        // Bit 0x20 is in every section mask, so all fields of the new model are re-read on the
        // next pass, where updateRegistration moves each slot to the new model's observables.
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        // Notifies listeners of this binding under the same id 7 that setVariable accepts.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 bannerVisible, 1 buttonEnabled,
        // 2 countdown, 3 period state, 4 tip text; returning true tells the caller a rebind is
        // needed.
        switch (localFieldId) {
            case 0:
                return onChangeModelShowLayout((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeModelShowCard((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeModelRemainingTime((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeModelTitle((ObservableField<String>) object, fieldId);
            case 4:
                return onChangeModelSubtitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelShowLayout(ObservableBoolean ModelShowLayout, int fieldId) {
        // fieldId 0 is the whole-object notification that ObservableBoolean and ObservableField
        // send on set; any other id is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelShowCard(ObservableBoolean ModelShowCard, int fieldId) {
        // Same pattern with bit 0x2; this flag, read from buttonEnabled, decides the card's
        // visibility.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelRemainingTime(ObservableField<String> ModelRemainingTime, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelTitle(ObservableField<String> ModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelSubtitle(ObservableField<String> ModelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the pending bits and clears them in one locked step, so a change arriving mid-pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final ContinueModel viewModel = this.viewModel;
        ObservableBoolean modelShowLayout = null;

        int modelShowLayoutViewGONEViewVISIBLE = 0;
        int modelShowCardViewGONEViewVISIBLE = 0;
        java.lang.String moxelRemainingTimeConcatRemai = null;
        java.lang.String modelTitleGet = null;
        java.lang.String modelSubtitleGet = null;
        // 0x7f covers all seven input bits; each inner block then checks its own mask, e.g. 0x61 =
        // 0x40 | 0x20 | 0x1 for the banner: full invalidate, new model, or bannerVisible changed.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x61L) != 0) {
                    if (viewModel != null) {
                        modelShowLayout = viewModel.getBannerVisible();
                    }
                    // Re-registers slot 0 on the current observable, or on null when there is no
                    // model, so later changes reach onChangeModelShowLayout.
                    updateRegistration(0, modelShowLayout);
                    final boolean modelShowLayoutGet = modelShowLayout != null ? modelShowLayout.get() : false;
                    if ((dirtyFlags & 0x61L) != 0) {
                        if (modelShowLayoutGet) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }

                    // A missing observable counts as false, so the container becomes GONE; true
                    // gives VISIBLE.
                    modelShowLayoutViewGONEViewVISIBLE = modelShowLayoutGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x62L) != 0) {
                    // buttonEnabled is held in slot 1 and drives the CardView's visibility,
                    // VISIBLE when true and GONE when false or absent.
                    final ObservableBoolean modelShowCard = viewModel != null ? viewModel.getButtonEnabled() : null;
                    updateRegistration(1, modelShowCard);
                    final boolean modelShowCardGet = modelShowCard != null ? modelShowCard.get() : false;
                    if ((dirtyFlags & 0x62L) != 0) {
                        if (modelShowCardGet) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }

                    modelShowCardViewGONEViewVISIBLE = modelShowCardGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x64L) != 0) {
                    final ObservableField<String> modelRemainingTime = viewModel != null ? viewModel.getCountdownText() : null;
                    updateRegistration(2, modelRemainingTime);
                    java.lang.String modelRemainingTimeGet = null;
                    if (modelRemainingTime != null) {
                        modelRemainingTimeGet = modelRemainingTime.get();
                    }

                    // The fixed prefix is always prepended; a countdown of "05:00" gives the
                    // prefix plus "05:00", while a missing value makes string concatenation append
                    // "null".
                    moxelRemainingTimeConcatRemai = "剩余时间: " + modelRemainingTimeGet;
            }
            if ((dirtyFlags & 0x68L) != 0) {
                    final ObservableField<String> modelTitle = viewModel != null ? viewModel.getPeriodState() : null;
                    updateRegistration(3, modelTitle);
                    if (modelTitle != null) {
                        modelTitleGet = modelTitle.get();
                    }
            }
            if ((dirtyFlags & 0x70L) != 0) {
                    final ObservableField<String> modelSubtitle = viewModel != null ? viewModel.getTipText() : null;
                    updateRegistration(4, modelSubtitle);
                    if (modelSubtitle != null) {
                        modelSubtitleGet = modelSubtitle.get();
                    }
            }
        }
        // View writes reuse the masks of the reads above, so a view is touched only when its value
        // was recomputed in this pass.
        if ((dirtyFlags & 0x62L) != 0) {

            this.card.setVisibility(modelShowCardViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            TextViewBindingAdapter.setText(this.TextView, modelTitleGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            TextViewBindingAdapter.setText(this.TextView2, modelSubtitleGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            TextViewBindingAdapter.setText(this.TextView3, moxelRemainingTimeConcatRemai);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.container.setVisibility(modelShowLayoutViewGONEViewVISIBLE);
        }
    }

    @NonNull
    public static FooterContinueBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; anything else, including no tag, throws
        // with the actual tag in the message.
        if (!"layout/footer_continue_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FooterContinueBinding(bindingComponent, view);
    }
}
