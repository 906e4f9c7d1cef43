/*
 * Binds a login screen to a LoginViewModel and hands the same view model to two included bindings,
 * one for registering and one for a forgotten password. A change to an observed field arrives in
 * onFieldChange() as a bit in mDirtyFlags. executeBindings() takes and clears these bits and
 * re-reads the password, the two mode flags and the mobile number; it hides the login form when
 * either mode is on and finishes by running the included bindings. Phone and password edits flow
 * back through two inverse listeners, and invalidation and pending checks cover the includes as
 * well as this binding.
 */
package com.elvador.sequence.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.main.LoginViewModel;

public class ActivityLoginBinding extends ViewDataBinding {

    /**
     * Nine slots in all; the two includes sit at slots 4 and 5 inside the root at slot 0.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(9);
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Index 0 is the root that holds both includes; the layout names, slots 4 and 5, and
        // layout ids are matched by position across the three arrays.
        sIncludes.setIncludes(0, new String[]{"include_register", "include_forget"},
                new int[]{4, 5},
                new int[]{R.layout.include_register,R.layout.include_forget});
        // Views without expressions, found by id and placed after the includes at slots 6 to 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button, 6);
        sViewsWithIds.put(R.id.forget, 7);
        sViewsWithIds.put(R.id.register, 8);
    }

    @NonNull
    public final Button loginButton;
    @NonNull
    public final TextView forgetText;
    @NonNull
    private final RelativeLayout root;
    @Nullable
    private final RegisterIncludeBinding registerInclude;
    @Nullable
    private final IncludeForgetBinding forgetInclude;
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final EditText phoneEdit;
    @NonNull
    private final EditText passwordEdit;
    @NonNull
    public final TextView registerText;
    /**
     * Also handed to both included bindings in executeBindings() whenever bit 0x8 or 0x10 is set.
     */
    @Nullable
    private LoginViewModel mViewModel;
    /**
     * phoneEdit writes into getMobile(), the same field that executeBindings() reads into phoneEdit.
     */
    private InverseBindingListener mPhoneWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // An edit made with no view model or no mobile field is dropped.
            String phoneStr = TextViewBindingAdapter.getTextString(phoneEdit);
            LoginViewModel loginViewModel = mViewModel;
            // viewModel != null
            if (loginViewModel != null) {
                ObservableField<String> observableField = loginViewModel.getMobile();
                if (null != observableField)
                    observableField.set(phoneStr);
            }
        }
    };

    /**
     * passwordEdit writes into getPassword(), the same field that executeBindings() reads into passwordEdit.
     */
    private InverseBindingListener mPasswordWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String pwd = TextViewBindingAdapter.getTextString(passwordEdit);
            LoginViewModel loginViewModel = mViewModel;
            // viewModel != null
            if (null != loginViewModel) {
                ObservableField<String> observableField = loginViewModel.getPassword();
                if(null != observableField)
                    observableField.set(pwd);
            }

        }
    };
    private long mDirtyFlags = -1L;

    public ActivityLoginBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four observed slots: 0 password, 1 registerMode, 2 mobile, 3 forgetMode, matching the
        // updateRegistration() calls in executeBindings().
        super(bindingComponent, root, 4);
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.loginButton =  (Button) bindings[6];
        this.forgetText =  (TextView) bindings[7];
        this.root =  (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.registerInclude = (RegisterIncludeBinding) bindings[4];
        // Links the included binding to this one as its container.
        setContainedBinding(this.registerInclude);
        this.forgetInclude = (IncludeForgetBinding) bindings[5];
        setContainedBinding(this.forgetInclude);
        this.container =  (LinearLayout) bindings[1];
        this.container.setTag(null);
        this.phoneEdit =  (EditText) bindings[2];
        this.phoneEdit.setTag(null);
        this.passwordEdit =  (EditText) bindings[3];
        this.passwordEdit.setTag(null);
        this.registerText =  (TextView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        // The includes are invalidated too, so a full refresh also rebinds their views when
        // executeBindingsOn() runs at the end of the next pass.
        this.registerInclude.invalidateAll();
        forgetInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending included binding counts as pending here, because its bindings run from this
        // class's pass.
        if (registerInclude.hasPendingBindings()) {
            return true;
        }
        if (forgetInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the id of the viewModel variable, the same id passed to notifyPropertyChanged()
        // below; other ids return false.
        if (7 == variableId) {
            setViewModel((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable LoginViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x8 is in every section mask and in 0x18, so a new view model re-reads every
            // field and is passed on to both includes.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 1 and 3 share one handler and one bit (0x2), because register mode and forget mode
        // feed the same visibility result.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPassword((ObservableField<String>) object, fieldId);
            case 1 :
            case 3 :
                return onChangeViewModelMode((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelMobile((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelPassword(ObservableField<String> ViewModelPassword, int fieldId) {
        // Only fieldId 0, a change of the whole observable, marks a bit; any other id returns
        // false and leaves the flags alone.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMode(ObservableBoolean ViewModelMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 re-runs the 0x1a section, which reads both modes again and
                    // recomputes the form's visibility.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMobile(ObservableField<String> ViewModelMobile, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int loginFormVisibility = 0;
        ObservableField<String> viewModelPassword = null;
        ObservableBoolean viewModelRegisterMode = null;
        String viewModelPasswordGet = null;
        boolean registerOrForgetMode = false;
        ObservableField<String> viewModelMobile = null;
        String viewModelMobileGet = null;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LoginViewModel viewModel = mViewModel;

        // 0x1f covers the five flag bits; each section mask pairs one field bit with 0x8 and 0x10,
        // for example 0x19 for password.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password
                        viewModelPassword = viewModel.getPassword();
                    }
                    // Points slot 0 at the current password field, so that its later changes
                    // arrive as onFieldChange(0, ...).
                    updateRegistration(0, viewModelPassword);


                    if (viewModelPassword != null) {
                        // read viewModel.password.get()
                        viewModelPasswordGet = viewModelPassword.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.registerMode
                        viewModelRegisterMode = viewModel.getRegisterMode();
                    }
                    updateRegistration(1, viewModelRegisterMode);


                    if (viewModelRegisterMode != null) {
                        // read viewModel.registerMode.get()
                        registerOrForgetMode = viewModelRegisterMode.get();
                    }
                    // Forget mode (viewModel.forgetMode) hides the login form as register mode does.
                    ObservableBoolean viewModelForgetMode = viewModel != null ? viewModel.getForgetMode() : null;
                    updateRegistration(3, viewModelForgetMode);
                    // Example: registerMode false and forgetMode true gives true, and the form is
                    // GONE. With no view model, or neither field set, both reads stay false and
                    // the form is VISIBLE.
                    registerOrForgetMode |= viewModelForgetMode != null && viewModelForgetMode.get();
                if((dirtyFlags & 0x1aL) != 0) {
                    if(registerOrForgetMode) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read viewModel.registerMode.get() ? View.GONE : View.VISIBLE
                    loginFormVisibility = registerOrForgetMode ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mobile
                        viewModelMobile = viewModel.getMobile();
                    }
                    // Points slot 2 at the current mobile field, so that its later changes arrive
                    // as onFieldChange(2, ...).
                    updateRegistration(2, viewModelMobile);


                    if (viewModelMobile != null) {
                        // read viewModel.mobile.get()
                        viewModelMobileGet = viewModelMobile.get();
                    }
            }
        }
        // 0x18 means either the view-model bit or the full bit: the includes get the current view
        // model, possibly null, whenever it may have changed.
        if ((dirtyFlags & 0x18L) != 0) {

            this.registerInclude.setViewModel(viewModel);
            forgetInclude.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Only container's visibility is set in this section.
            this.container.setVisibility(loginFormVisibility);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.phoneEdit, viewModelMobileGet);
        }
        // Attached only on a full refresh (0x10), so setViewModel() alone does not re-attach them;
        // they read mViewModel when an edit happens.
        if ((dirtyFlags & 0x10L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.phoneEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mPhoneWatcher);
            TextViewBindingAdapter.setTextWatcher(this.passwordEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mPasswordWatcher);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // Passes null text when there is no view model or no password field.
            TextViewBindingAdapter.setText(this.passwordEdit, viewModelPasswordGet);
        }
        // Runs the includes' pending bindings after this binding's own views, so they see the view
        // model handed to them above in the same pass.
        executeBindingsOn(registerInclude);
        executeBindingsOn(forgetInclude);
    }
    @NonNull
    public static ActivityLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root whose tag names this layout; anything else, including a null tag,
        // throws.
        if (!"layout/activity_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLoginBinding(bindingComponent, view);
    }
}
