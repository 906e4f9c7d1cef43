/*
 * Binds a NativeAdItem to a row holding an image and two text views, using a bitmask of dirty
 * flags to track what needs refreshing. Three observable strings on the model each own a listener
 * slot: the image URL in slot 0, the description in slot 1 and the title in slot 2. Swapping the
 * model, or a change to one of those fields, sets bits and requests a rebind. executeBindings then
 * clears the mask, re-reads just the flagged observables and passes them to the image loader or
 * the text views.
 */
package com.elvador.sequence.binding;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.elvador.sequence.fragment.centre.NativeAdItem;
import com.elvador.sequence.util.ImageLoader;

public class NativeAdItemBinding extends android.databinding.ViewDataBinding {
    
    /**
     * Both tables are null, so every view this binding touches is located through its binding tag.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.widget.RelativeLayout mRoot;
    @NonNull
    private final android.widget.ImageView mImageView;
    @NonNull
    private final android.widget.TextView mTitleView;
    @NonNull
    private final android.widget.TextView mBodyView;
    @Nullable
    private NativeAdItem mViewModel;
    /**
     * All bits start set; invalidateAll in the constructor replaces them with 0x10, and each
     * change handler later ORs in one bit under this object's lock.
     */
    private long mDirtyFlags = -1L;
    
    public NativeAdItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The three listener slots match the three observables read in executeBindings.
        // mapBindings returns the root layout at index 0 and the image, title and body views at
        // indexes 1 to 3.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mRoot = ((android.widget.RelativeLayout) bindings[0]);
        this.mRoot.setTag(null);
        this.mImageView = ((android.widget.ImageView) bindings[1]);
        this.mImageView.setTag(null);
        this.mTitleView = ((android.widget.TextView) bindings[2]);
        this.mTitleView.setTag(null);
        this.mBodyView = ((android.widget.TextView) bindings[3]);
        this.mBodyView.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the image and texts are filled from whatever model is set
        // before it runs.
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 appears in all three update masks (0x19, 0x1a, 0x1c), so the image and both
            // texts are refreshed on the next pass.
            mDirtyFlags = 0x10L;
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
            // Any object that is not a NativeAdItem throws ClassCastException here; null clears
            // the model.
            setViewModel((NativeAdItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
    
    public void setViewModel(@Nullable NativeAdItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x8 is in every update mask, so the next pass fetches fresh observables from the
            // new model and moves all three listener slots onto them.
            mDirtyFlags |= 0x8L;
        }
        // Listeners on this binding hear that variable 7 changed. The views themselves refresh
        // only when the requested rebind runs.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot number is the one given to updateRegistration, so slot 0 is the image URL, 1
        // the description and 2 the title, whatever the handler names suggest. A slot outside 0 to
        // 2 is ignored and returns false.
        switch (localFieldId) {
            case 0:
                return onChangeTitle((android.databinding.ObservableField) object, fieldId);
            case 1:
                return onChangeDescription((android.databinding.ObservableField) object, fieldId);
            case 2:
                return onChangeCaption((android.databinding.ObservableField) object, fieldId);
        }
        return false;
    }
    
    // field id 0 means every property of the observable changed
    private boolean onChangeTitle(android.databinding.ObservableField<String> Title, int fieldId) {
        // Only a whole-object change counts, and returning true makes the base class schedule a
        // rebind. Among the update masks, bit 0x1 falls only in 0x19, so a new URL reloads just
        // the image.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeDescription(android.databinding.ObservableField<String> Description, int fieldId) {
        // Slot 1, the description: bit 0x2 reaches only mask 0x1a, which covers the body text.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeCaption(android.databinding.ObservableField<String> Caption, int fieldId) {
        // Slot 2, the title: bit 0x4 reaches only mask 0x1c, which covers the title text.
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
        // The snapshot and the reset happen together under the lock, so bits set by a listener
        // during this pass survive for the following pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableField<String> viewModelTitle = null;
        NativeAdItem viewModel = mViewModel;
        android.databinding.ObservableField<String> viewModelDescription = null;
        java.lang.String viewModelTitleGet = null;
        java.lang.String viewModelDescriptionGet = null;
        java.lang.String viewModelImageUrlGet = null;
        android.databinding.ObservableField<String> viewModelImageUrl = null;
        
        // No bit of 0x1f set means nothing was invalidated, and every read is skipped.
        if ((dirtyFlags & 0x1fL) != 0) {
            
            
            if ((dirtyFlags & 0x19L) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.imageUrl
                        viewModelImageUrl = viewModel.getImageUrl();
                    }
                // Registering after each fetch keeps slot 0 on the URL field of the current model;
                // with a null model, both the field and the URL stay null.
                updateRegistration(0, viewModelImageUrl);
                    if (viewModelImageUrl != null) {
                        // read viewModel.imageUrl.get()
                        viewModelImageUrlGet = viewModelImageUrl.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.description
                        viewModelDescription = viewModel.getDescription();
                    }
                updateRegistration(1, viewModelDescription);
                    if (viewModelDescription != null) {
                        // read viewModel.description.get()
                        viewModelDescriptionGet = viewModelDescription.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                
                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
                updateRegistration(2, viewModelTitle);
                    if (viewModelTitle != null) {
                        // read viewModel.title.get()
                        viewModelTitleGet = viewModelTitle.get();
                    }
            }
        }
        // The image is reloaded only when the URL group is dirty. A null URL from a missing model
        // or field is passed on unchanged, together with two null drawables and three false flags.
        if ((dirtyFlags & 0x19L) != 0) {
            ImageLoader.loadImage(this.mImageView, viewModelImageUrlGet, (Drawable) null, (Drawable) null, false, false, false);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, viewModelTitleGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mBodyView, viewModelDescriptionGet);
        }
    }
    
    @NonNull
    public static NativeAdItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects a root whose tag is not this layout's marker and throws with the tag that was
        // found, so a view from another layout is never bound.
        if (!"layout/item_native_ad_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new NativeAdItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.imageUrl
        flag 1 (0x2L): viewModel.description
        flag 2 (0x4L): viewModel.title
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
