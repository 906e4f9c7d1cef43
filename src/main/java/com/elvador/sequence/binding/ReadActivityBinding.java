/*
 * Binds a reading screen to a WorkViewState. The state holds content, title and subtitle strings
 * and a tip-visibility flag, as observables under local ids 0 to 3. setViewModel marks bit 0x10,
 * change notices routed through onFieldChange(int, Object, int) mark 0x1, 0x2, 0x4 or 0x8, and invalidateAll
 * marks 0x20. executeBindings() takes a snapshot of the bits, clears them and re-reads each observable whose own
 * bit, the view-model bit or the full-rebind bit is set. It then writes the text view, the toolbar
 * title and subtitle, and the tip view's visibility.
 */
package com.elvador.sequence.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.works.WorkViewState;

public class ReadActivityBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 4);
        // Only the app bar and the scroll view are mapped by id, at slots 4 and 5. Slots 0 to 3
        // are the root, toolbar, text view and tip view, for 6 slots in all.
        sViewsWithIds.put(R.id.scrollView, 5);
    }
    // views
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView tipView;
    // variables
    @Nullable
    private WorkViewState viewModel;
    /**
     * Bits: 0x1 content, 0x2 title, 0x4 subtitle, 0x8 tip visible, 0x10 view model replaced, 0x20
     * full rebind.
     */
    private long mDirtyFlags = -1L;
    // local field ids of the observed view model fields
    private static final int vModelContent = 0;
    private static final int vModelTitle = 1;
    private static final int vModelSubtitle = 2;
    private static final int vModelVisible = 3;

    public ReadActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 equals the number of local field ids declared above.
        super(bindingComponent, root, 4);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.appbar = (AppBarLayout) bindings[4];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.tipView = (TextView) bindings[3];
        this.tipView.setTag(null);
        this.scrollView = (ScrollView) bindings[5];
        this.toolbar = (Toolbar) bindings[1];
        // Unlike the app bar, the toolbar is read from a slot, and executeBindings() writes both its title and
        // its subtitle.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
                // 0x20 is part of every mask executeBindings() tests, and it is the only trigger for the tip
                // drawable bounds. Those bounds are therefore set only on the first pass and after
                // invalidateAll.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only id 7 is accepted; other ids return false and leave the view model as it was.
            if (7 == variableId) {
                setViewModel((WorkViewState) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(@Nullable WorkViewState viewModel) {
                this.viewModel = viewModel;
        synchronized(this) {
            // 0x10 appears in the masks 0x31, 0x32, 0x34 and 0x38, so a new view model re-reads
            // all four observables.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        // Unknown local ids fall through and report no change.
        switch (localFieldId) {
            case vModelContent: {
                return onChangeViewModelContent((ObservableField) object, fieldId);
            }
            case vModelTitle: {
                return onChangeViewModelTitle((ObservableField) object, fieldId);
            }
            case vModelSubtitle: {
                return onChangeViewModelSubtitle((ObservableField) object, fieldId);
            }
            case vModelVisible: {
                return onChangeViewModelVisible((ObservableBoolean) object, fieldId);
            }
        }
        return false;
    }
    private boolean onChangeViewModelContent(ObservableField<String> ModelContent, int fieldId) {
        switch (fieldId) {
            // Each handler reacts only to field id 0 and marks its own bit. Other field ids return
            // false.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelTitle(ObservableField<String> ModelTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelSubtitle(ObservableField<String> ModelSubtitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelVisible(ObservableBoolean ModelVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Takes a snapshot and clears it under the lock, so changes that arrive during the
            // view updates are kept for the next pass.
            mDirtyFlags = 0;
        }
        
        // variables
        java.lang.String viewModelSubtitleGet = null;
        ObservableField<java.lang.String> viewModelContent = null;
        ObservableBoolean viewModelVisible = null;
        int viewModelVisibleViewVISIBLEViewGONE = 0;
        java.lang.String viewModelTitleGet = null;
        ObservableField<java.lang.String> viewModelSubtitle = null;
        java.lang.String viewModelContentGet = null;
        WorkViewState viewModel = this.viewModel;
        boolean viewModelVisibleGet = false;
        ObservableField<java.lang.String> viewModelTitle = null;
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                // A null view model leaves the observable null, so the text view receives null
                // text.
                viewModelContent = viewModel != null ? viewModel.getContent() : null;
                updateRegistration(vModelContent, viewModelContent);
                if(viewModelContent != null) {
                    viewModelContentGet = viewModelContent.get();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                viewModelTitle = viewModel != null ? viewModel.getTitle() : null;
                updateRegistration(vModelTitle, viewModelTitle);
                if(viewModelTitle != null) {
                    viewModelTitleGet = viewModelTitle.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                viewModelSubtitle = viewModel != null ? viewModel.getSubtitle() : null;
                updateRegistration(vModelSubtitle, viewModelSubtitle);
                if(viewModelSubtitle != null) {
                    viewModelSubtitleGet = viewModelSubtitle.get();
                }
            }
            // A missing tip observable reads as false, which makes the tip view GONE; true gives
            // VISIBLE.
            if ((dirtyFlags & 0x38L) != 0) {
                viewModelVisible = viewModel != null ? viewModel.getHasNext() : null;
                updateRegistration(vModelVisible, viewModelVisible);
                viewModelVisibleGet = viewModelVisible != null ? viewModelVisible.get() : false;
                if((dirtyFlags & 0x38L) != 0) {
                    if(viewModelVisibleGet) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                viewModelVisibleViewVISIBLEViewGONE = ((viewModelVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        
        // Outputs are grouped by mask. A content-only change (0x1) touches just the text view and
        // makes none of the toolbar calls.
        if ((dirtyFlags & 0x38L) != 0) {
            this.tipView.setVisibility(viewModelVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The text view shows the content string. The title string goes to the toolbar below.
            TextViewBindingAdapter.setText(this.titleView, viewModelContentGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.toolbar.setSubtitle(viewModelSubtitleGet);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // The values 22 and 18 are applied only on a full rebind; observable changes never
            // repeat this call.
            com.elvador.sequence.util.ImageLoader.setDrawableBounds(this.tipView, 22, 18);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            this.toolbar.setTitle(viewModelTitleGet);
        }
    }

    @NonNull
    public static ReadActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    	
        // A missing or different tag throws instead of building a binding over the wrong layout.
        if (!"layout/activity_read_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReadActivityBinding(bindingComponent, view);
    }
}
