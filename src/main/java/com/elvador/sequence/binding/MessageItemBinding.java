/*
 * Keeps the four views of a message card in step with a ProfileFormViewModel through a bitmask of
 * dirty flags. Setting the model, or a change in one of its three observable strings, ORs a bit
 * into mDirtyFlags and requests a rebind. executeBindings later takes and clears the mask,
 * re-reads only the observables whose bits are set, re-registers listeners on them and writes the
 * text. The model's name fills the title view, its tag the subtitle view and its bio the body
 * view.
 */
package com.elvador.sequence.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.elvador.sequence.activity.user.ProfileFormViewModel;

public class MessageItemBinding extends android.databinding.ViewDataBinding {
    
    /**
     * With no included layouts and no id-only views, mapBindings finds every view here through its
     * binding tag.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.support.v7.widget.CardView mCardView;
    @NonNull
    private final android.widget.TextView mTitleView;
    @NonNull
    private final android.widget.TextView mSubtitleView;
    @NonNull
    private final android.widget.TextView mBodyView;
    @Nullable
    private ProfileFormViewModel mViewModel;
    /**
     * Starts with every bit set, and the constructor's invalidateAll then replaces it with 0x10.
     * Bits are listed in the flag mapping at the end of the class, and all access is under this
     * object's lock.
     */
    private long mDirtyFlags = -1L;
    
    public MessageItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of listener slots that updateRegistration fills (tag, bio and name).
        // mapBindings then collects 4 views, indexed by the number in each view's binding tag.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mCardView = ((android.support.v7.widget.CardView) bindings[0]);
        // Clearing the tag removes the marker mapBindings used to find the view; setRootTag below
        // stores this binding on the root so it can be looked up from the view.
        this.mCardView.setTag(null);
        this.mTitleView = ((android.widget.TextView) bindings[1]);
        this.mTitleView.setTag(null);
        this.mSubtitleView = ((android.widget.TextView) bindings[2]);
        this.mSubtitleView.setTag(null);
        this.mBodyView = ((android.widget.TextView) bindings[3]);
        this.mBodyView.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the views are filled from whatever model is set before that
        // pass runs.
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is in all three per-view masks (0x19, 0x1a, 0x1c), so the next pass rewrites
            // every text view. Assigning rather than ORing drops bits already pending, since they
            // are covered anyway.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from the first flagged change until executeBindings takes and clears the mask.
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
            // An object of another type fails this cast with ClassCastException; null is accepted
            // and blanks all three texts on the next pass.
            setViewModel((ProfileFormViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
    
    public void setViewModel(@Nullable ProfileFormViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x8 is in every per-view mask, so a new model, or null, makes executeBindings
            // fetch all three observables again and move each listener slot onto them.
            mDirtyFlags |= 0x8L;
        }
        // Notifies listeners of this binding, which is itself observable, that variable 7 changed.
        // The rebind is only requested here, so the views update later, not inside this call.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 holds viewModel.getTag(), 1
        // getBio() and 2 getName(), whatever the handler names say. Each handler only sets the bit
        // for its slot, and an unknown slot returns false and causes no rebind.
        switch (localFieldId) {
            case 0:
                return onChangeTitle((android.databinding.ObservableField) object, fieldId);
            case 1:
                return onChangeSubtitle((android.databinding.ObservableField) object, fieldId);
            case 2:
                return onChangeBody((android.databinding.ObservableField) object, fieldId);
        }
        return false;
    }
    
    // field id 0 means every property of the observable changed
    private boolean onChangeTitle(android.databinding.ObservableField<String> Title, int fieldId) {
        // A true return makes the base class request a rebind. For example, a tag change sets 0x1,
        // and of the per-view masks only 0x19 contains it, so only the subtitle view is rewritten.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeSubtitle(android.databinding.ObservableField<String> Subtitle, int fieldId) {
        // Slot 1, the bio observable: bit 0x2 is matched only by mask 0x1a, so only the body view
        // changes.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeBody(android.databinding.ObservableField<String> Body, int fieldId) {
        // Slot 2, the name observable: bit 0x4 is matched only by mask 0x1c, so only the title
        // view changes.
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
        // Reading and zeroing the mask in one locked step means a change that arrives while this
        // pass runs sets a fresh bit and triggers another pass, instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableField<String> viewModelTag = null;
        android.databinding.ObservableField<String> viewModelName = null;
        java.lang.String viewModelSubtitleGet = null;
        java.lang.String viewModelBioGet = null;
        java.lang.String viewModelTitleGet = null;
        ProfileFormViewModel viewModel = mViewModel;
        android.databinding.ObservableField<String> viewModelBio = null;
        
        // 0x1f is the union of all five bits, so an empty mask skips every read.
        if ((dirtyFlags & 0x1fL) != 0) {
            
            
            if ((dirtyFlags & 0x19L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.tag
                        viewModelTag = viewModel.getTag();
                    }
                // Registering after each fetch moves slot 0 onto the tag field of the current
                // model, so a field of a previous model no longer drives this view.
                updateRegistration(0, viewModelTag);
                    if (viewModelTag != null) {
                        // read viewModel.tag.get()
                        viewModelSubtitleGet = viewModelTag.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.bio
                        viewModelBio = viewModel.getBio();
                    }
                updateRegistration(1, viewModelBio);
                    if (viewModelBio != null) {
                        // read viewModel.bio.get()
                        viewModelBioGet = viewModelBio.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.name
                        viewModelName = viewModel.getName();
                    }
                updateRegistration(2, viewModelName);
                    if (viewModelName != null) {
                        // read viewModel.name.get()
                        viewModelTitleGet = viewModelName.get();
                    }
            }
        }
        // Each write uses the same mask as its read, so a view is touched only when its value was
        // just recomputed. A missing model or field leaves a null string, which a TextView shows
        // as empty text.
        if ((dirtyFlags & 0x1cL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, viewModelTitleGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mSubtitleView, viewModelSubtitleGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mBodyView, viewModelBioGet);
        }
    }
    
    @NonNull
    public static MessageItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag, which was set at inflation. A view from another
        // layout throws with the tag it does carry, instead of being bound to the wrong views.
        if (!"layout/item_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.tag
        flag 1 (0x2L): viewModel.bio
        flag 2 (0x4L): viewModel.name
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
