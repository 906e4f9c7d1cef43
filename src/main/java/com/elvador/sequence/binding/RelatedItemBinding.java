/*
 * Fills a card of six text views from a RelatedModel and keeps them current through six observable
 * fields, each held in its own listener slot. Each slot owns one bit of mDirtyFlags, with 0x40 for
 * a new model and 0x80 for a full invalidation. A change ORs its bit in and asks for a rebind.
 * executeBindings then clears the mask and, for each set bit, re-reads the field, re-registers its
 * slot and formats the text. Fixed labels go around the type, author and creation values, collect
 * is shown as a plain number, and the status text and colour are picked from the serialize flag.
 */
package com.elvador.sequence.binding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.elvador.sequence.R;
import com.selnelio.fragment.article.RelatedModel;

public class RelatedItemBinding extends android.databinding.ViewDataBinding {
    
    /**
     * With no includes and no id-only views, every view found by mapBindings carries a binding
     * tag.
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
    private final android.widget.TextView mCountView;
    @NonNull
    private final android.widget.TextView mMaterialView;
    @NonNull
    private final android.widget.TextView mStatusView;
    @NonNull
    private final android.widget.TextView mAuthorView;
    @NonNull
    private final android.widget.TextView mSerialView;
    @Nullable
    private RelatedModel mViewModel;
    /**
     * Starts as -1L with every bit set, and the constructor's invalidateAll then replaces it with
     * 0x80. Bits 0x1 to 0x20 follow slots 0 to 5, and 0x40 marks a model change. Access is under
     * this object's lock.
     */
    private long mDirtyFlags = -1L;
    
    public RelatedItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six listener slots, one per observable read in executeBindings, and seven views: the
        // card at index 0 and the six text views at indexes 1 to 6.
        super(bindingComponent, root, 6);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mCardView = ((android.support.v7.widget.CardView) bindings[0]);
        // Each cleared tag is the marker mapBindings used to find that view; setRootTag afterwards
        // links the root to this binding.
        this.mCardView.setTag(null);
        this.mTitleView = ((android.widget.TextView) bindings[1]);
        this.mTitleView.setTag(null);
        this.mCountView = ((android.widget.TextView) bindings[2]);
        this.mCountView.setTag(null);
        this.mMaterialView = ((android.widget.TextView) bindings[3]);
        this.mMaterialView.setTag(null);
        this.mStatusView = ((android.widget.TextView) bindings[4]);
        this.mStatusView.setTag(null);
        this.mAuthorView = ((android.widget.TextView) bindings[5]);
        this.mAuthorView.setTag(null);
        this.mSerialView = ((android.widget.TextView) bindings[6]);
        this.mSerialView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // 0x80 is contained in every per-view mask (0xc1, 0xc2, 0xc4, 0xc8, 0xd0, 0xe0), so
            // all six views are rewritten on the next pass.
            mDirtyFlags = 0x80L;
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
            // An object of another type fails this cast with ClassCastException; null is accepted
            // and resets every view on the next pass.
            setViewModel((RelatedModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
    
    public void setViewModel(@Nullable RelatedModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Like 0x80, bit 0x40 is in every per-view mask, so the next pass fetches all six
            // observables anew from the new model and re-registers each slot. With a null model,
            // nothing is fetched.
            mDirtyFlags |= 0x40L;
        }
        // Tells listeners of this binding that variable 7 changed; the views change only when the
        // requested rebind runs.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow the updateRegistration calls: 0 is serialize, 1 type, 2 collect, 3 title, 4
        // author and 5 creation. The handler names only partly match these; each handler just sets
        // the bit for its slot. Slots 0, 2 and 5 hold ObservableBoolean or ObservableInt, and the
        // others hold ObservableField.
        switch (localFieldId) {
            case 0:
                return onChangeStatus((android.databinding.ObservableBoolean) object, fieldId);
            case 1:
                return onChangeMaterial((android.databinding.ObservableField) object, fieldId);
            case 2:
                return onChangeCount((ObservableInt) object, fieldId);
            case 3:
                return onChangeTitle((android.databinding.ObservableField) object, fieldId);
            case 4:
                return onChangeAuthor((android.databinding.ObservableField) object, fieldId);
            case 5:
                return onChangeSerial((ObservableInt) object, fieldId);
        }
        return false;
    }
    
    // field id 0 means every property of the observable changed
    private boolean onChangeStatus(android.databinding.ObservableBoolean Status, int fieldId) {
        // A true return has the base class schedule a rebind. Bit 0x1 lies only in mask 0xc1, so a
        // serialize change rewrites just the status text and its colour.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeMaterial(android.databinding.ObservableField<String> Material, int fieldId) {
        // Slot 1, the type field: bit 0x2 matches only mask 0xc2, which covers the material view.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeCount(ObservableInt Count, int fieldId) {
        // Slot 2, the collect field: bit 0x4 matches only mask 0xc4, which covers the count view.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeTitle(android.databinding.ObservableField<String> Title, int fieldId) {
        // Slot 3, the title field: bit 0x8 matches only mask 0xc8, which covers the title view.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeAuthor(android.databinding.ObservableField<String> Author, int fieldId) {
        // Slot 4, the author field: bit 0x10 matches only mask 0xd0, which covers the author view.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeSerial(ObservableInt Serial, int fieldId) {
        // Slot 5, the creation field: bit 0x20 matches only mask 0xe0, which covers the serial
        // view.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the mask in one locked step means any bit set during this pass
        // triggers a later pass, instead of being cleared unseen.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelSerializeGetColorResourceId = 0;
        android.databinding.ObservableBoolean viewModelSerialize = null;
        ObservableInt viewModelCollect = null;
        RelatedModel viewModel = mViewModel;
        android.databinding.ObservableField<String> viewModelTitle = null;
        java.lang.String viewModelCollectGetDescription = null;
        boolean viewModelSerializeGet = false;
        java.lang.String viewModelSerializeGetText = null;
        int viewModelCollectGet = 0;
        java.lang.String viewModelTitleGet = null;
        java.lang.String viewModelTypeGetDescription = null;
        android.databinding.ObservableField<String> viewModelType = null;
        ObservableInt viewModelCreation = null;
        int viewModelCreationGet = 0;
        java.lang.String viewModelCreationGetDescription = null;
        android.databinding.ObservableField<String> viewModelAuthor = null;
        java.lang.String viewModelAuthorGetDescription = null;
        
        // 0xff covers bits 0 to 7, so a pass with none of them set reads and writes nothing.
        if ((dirtyFlags & 0xffL) != 0) {
            
            
            if ((dirtyFlags & 0xc1L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.serialize
                        viewModelSerialize = viewModel.getSerialize();
                    }
                // Registering here moves slot 0 onto the serialize field of the current model. A
                // missing model or field leaves the flag false, so the finished state is shown.
                updateRegistration(0, viewModelSerialize);
                    if (viewModelSerialize != null) {
                        // read viewModel.serialize.get()
                        viewModelSerializeGet = viewModelSerialize.get();
                    }
                // the finished state is shown while viewModel.serialize is not set
                boolean viewModelFinished = !viewModelSerializeGet;
                if((dirtyFlags & 0xc1L) != 0) {
                    if(viewModelFinished) {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                }
                // The text and the colour both come from the same flag. False, including a missing
                // model, gives the first string and R.color.red; true gives the second string and
                // R.color.green.
                viewModelSerializeGetText = viewModelFinished ? "\u5df2\u5b8c\u7ed3" : "\u8fde\u8f7d\u4e2d";
                // getColorFromResource resolves the resource id into a colour value through the
                // status view's context, so setTextColor later receives a colour and not an id.
                viewModelSerializeGetColorResourceId = viewModelFinished ? getColorFromResource(this.mStatusView, R.color.red) : getColorFromResource(this.mStatusView, R.color.green);
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.type
                        viewModelType = viewModel.getType();
                    }
                // The label is always put in front of the value. When the model or its type field
                // is missing, or the field holds null, string concatenation puts the text null
                // after the label.
                updateRegistration(1, viewModelType);
                    // read viewModel.type.get() behind its label
                    viewModelTypeGetDescription = "\u9898\u6750: " + (viewModelType != null ? viewModelType.get() : null);
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.collect
                        viewModelCollect = viewModel.getCollect();
                    }
                updateRegistration(2, viewModelCollect);
                    if (viewModelCollect != null) {
                        // read viewModel.collect.get()
                        viewModelCollectGet = viewModelCollect.get();
                    }
                // Concatenating with an empty string turns the count into decimal text. For
                // example, 42 gives "42", and a missing model or field gives "0".
                viewModelCollectGetDescription = "" + viewModelCollectGet;
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
                updateRegistration(3, viewModelTitle);
                    if (viewModelTitle != null) {
                        // read viewModel.title.get()
                        viewModelTitleGet = viewModelTitle.get();
                    }
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.author
                        viewModelAuthor = viewModel.getAuthor();
                    }
                // The author value follows the same pattern as the type: a fixed label, then the
                // value, or the text null when no author is available.
                updateRegistration(4, viewModelAuthor);
                    // read viewModel.author.get() behind its label
                    viewModelAuthorGetDescription = "\u5e8f\u7ae0\u4f5c\u8005: " + (viewModelAuthor != null ? viewModelAuthor.get() : null);
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.creation
                        viewModelCreation = viewModel.getCreation();
                    }
                updateRegistration(5, viewModelCreation);
                    if (viewModelCreation != null) {
                        // read viewModel.creation.get()
                        viewModelCreationGet = viewModelCreation.get();
                    }
                // The count sits between a fixed prefix and a fixed suffix. For example, 12 yields
                // the prefix, then 12, then the suffix; a missing field puts 0 in the middle.
                viewModelCreationGetDescription = ("\u5171\u7eed\u5199: " + viewModelCreationGet) + "\u7bc7";
            }
        }
        // Each write is guarded by the same mask as its computation, so a view is touched only
        // when its value was just recomputed in this pass.
        if ((dirtyFlags & 0xc8L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, viewModelTitleGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mCountView, viewModelCollectGetDescription);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mMaterialView, viewModelTypeGetDescription);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            // The text and the colour are set together because both derive from the serialize
            // flag, so they cannot disagree after a pass.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mStatusView, viewModelSerializeGetText);
            this.mStatusView.setTextColor(viewModelSerializeGetColorResourceId);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mAuthorView, viewModelAuthorGetDescription);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mSerialView, viewModelCreationGetDescription);
        }
    }
    
    @NonNull
    public static RelatedItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's marker is accepted; any other tag throws and names
        // the tag found.
        if (!"layout/item_related_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RelatedItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.serialize
        flag 1 (0x2L): viewModel.type
        flag 2 (0x4L): viewModel.collect
        flag 3 (0x8L): viewModel.title
        flag 4 (0x10L): viewModel.author
        flag 5 (0x20L): viewModel.creation
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
        flag 8, 10 (0x100L, 0x400L): viewModel.serialize set
        flag 9, 11 (0x200L, 0x800L): viewModel.serialize not set
    flag mapping end*/
}
