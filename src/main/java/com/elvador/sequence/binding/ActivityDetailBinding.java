/*
 * Binds a detail screen's title text, subtitle text and toolbar title to three string observables
 * on a LoginFormState view model. setViewModel (variable id 7) replaces the model and marks bit
 * 0x8, while each observable sits in its own watch slot and its change callback marks its own bit.
 * executeBindings reads only the observables whose own bit, the model bit or the full-refresh bit
 * is set, and it re-points their watch slots. It writes only the matching views, so a change in
 * one string leaves the other two views untouched.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.main.LoginFormState;

public class ActivityDetailBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the app bar is found by id, at slot 4. The constructor reads the root, toolbar,
        // title and subtitle from slots 0 to 3.
        sViewsWithIds.put(R.id.appbar, 4);
    }

    /**
     * Bits: 0x1 title, 0x2 subtitle, 0x4 toolbar title, 0x8 model replaced, 0x10 full refresh. The
     * constructor's invalidateAll sets 0x10.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final Toolbar toolbar;
    
    @Nullable
    private LoginFormState viewModel;

    public ActivityDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three watch slots: 0 title, 1 subtitle, 2 toolbar title, matching the switch in
        // onFieldChange and the updateRegistration calls.
        super(bindingComponent, root, 3);
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        this.appBar = (AppBarLayout) bindings[4];
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[1];
        this.toolbar.setTag(null);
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
                setViewModel((LoginFormState) variableValue);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setViewModel(@Nullable LoginFormState ViewModel) {
        this.viewModel = ViewModel;
         synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

     @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((ObservableField) object, fieldId);
            case 1 :
                return onChangeSubtitle((ObservableField) object, fieldId);
            case 2 :
                return onChangeToolbarTitle((ObservableField) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
        // Only field id 0 marks the title bit and returns true; any other field id returns false
        // without touching the flags.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(ObservableField<String> Subtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
            return true;
        }
        return false;
    }
    private boolean onChangeToolbarTitle(ObservableField<String> ToolbarTitle, int fieldId) {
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
            // Copying and zeroing the flags under the lock keeps notifications that arrive during
            // the pass for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LoginFormState viewModel = this.viewModel;
        String subtitleGet = null;
        String titleGet = null;
        String toolbarTitleGet = null;
        ObservableField<String> title = null;
        ObservableField<String> subtitle = null;
        ObservableField<String> toolbarTitle = null;

        // 0x1f is the union of every bit; each branch below adds the model and full-refresh bits
        // 0x18 to its own bit.
        if ((dirtyFlags & 0x1fL) != 0) {

                // Example: if only the subtitle changed, flags are 0x2. Both 0x19 & 0x2 and 0x1c &
                // 0x2 are 0, so only the 0x1a branch runs and only the subtitle view is rewritten.
                if ((dirtyFlags & 0x19L) != 0) {

                        // With no model the title slot is registered on null and the title view
                        // receives null.
                        if (viewModel != null) {
                            // read viewModel.title
                            title = viewModel.getTitle();
                        }
                        updateRegistration(0, title);

                        if (title != null) {
                            // read viewModel.title.get()
                            titleGet = title.get();
                        }
                }
                if ((dirtyFlags & 0x1aL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.subtitle
                            subtitle = viewModel.getSubtitle();
                        }
                        updateRegistration(1, subtitle);

                        if (subtitle != null) {
                            // read viewModel.subtitle.get()
                            subtitleGet = subtitle.get();
                        }
                }
                if ((dirtyFlags & 0x1cL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.toolbarTitle
                            toolbarTitle = viewModel.getToolbarTitle();
                        }
                        // Keeps slot 2 on the current model's toolbar title, so later changes of
                        // that observable set bit 0x4.
                        updateRegistration(2, toolbarTitle);

                        if (toolbarTitle != null) {
                            // read viewModel.toolbarTitle.get()
                            toolbarTitleGet = toolbarTitle.get();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitleGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, titleGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // The toolbar title goes through Toolbar.setTitle directly rather than a text adapter,
            // and only under the same 0x1c mask that read it.
            this.toolbar.setTitle(toolbarTitleGet);
        }
    }
    @NonNull
    public static ActivityDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root view without the expected layout tag, including one with a null tag, fails with a
        // RuntimeException naming the tag it has.
        if (!"layout/activity_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDetailBinding(bindingComponent, view);
    }

}
