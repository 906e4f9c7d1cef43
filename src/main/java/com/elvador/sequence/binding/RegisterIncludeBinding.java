/*
 * Binds the register form to a LoginViewModel in both directions. executeBindings() copies six
 * observables from the model into four inputs, a checkbox and the root layout's visibility, and
 * five watchers copy user edits from those inputs and the checkbox back into the same observables.
 * Each observable is re-registered under a fixed local id whenever its bit, 0x40 or 0x80 is set,
 * and its change callback sets that bit so a rebind follows. The watchers are attached only in a
 * pass with bit 0x80, which invalidateAll() sets. The send-code button gets a listener tied to the
 * current model whenever 0x40 or 0x80 is set.
 */
package com.elvador.sequence.binding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.ObservableBoolean;
import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.main.LoginViewModel;

/**
 * Binds the register form to a LoginViewModel, with six observable fields tracked by local ids 0
 * to 5. Bit 0x40 marks a new view model and bit 0x80 marks the one-time listener setup. Bits 0x100
 * and 0x200 are set only inside executeBindings() and are never read.
 */
public class RegisterIncludeBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps layout ids to slots in the bindings array.
        sViewsWithIds = new SparseIntArray();
        // Slots 7 to 10 hold views found only by id; they are exposed as public fields and
        // executeBindings() never writes them.
        sViewsWithIds.put(R.id.treaty, 7);
        sViewsWithIds.put(R.id.title, 8);
        sViewsWithIds.put(R.id.button, 9);
        sViewsWithIds.put(R.id.back, 10);
    }
    // views
    @NonNull
    public final TextView backText;
    @NonNull
    public final Button actionButton;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final EditText usernameInput;
    @NonNull
    private final EditText codeInput;
    @NonNull
    private final Button sendCodeButton;
    @NonNull
    private final EditText passwordInput;
    @NonNull
    private final EditText confirmInput;
    @NonNull
    private final CheckBox agreeCheckBox;
    @NonNull
    public final TextView treatyText;
    @NonNull
    public final TextView titleText;
    // variables
    @Nullable
    private LoginViewModel mViewModel;
    // listeners
    private ClickHandler mClickHandler;
    /**
     * Pushes the usernameInput text into getMobile(), and executeBindings() writes getMobile()
     * back into usernameInput under bit 0x10. With no model, or a null observable, the edit stays
     * only in the view.
     */
    private InverseBindingListener usernameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String mobile = TextViewBindingAdapter.getTextString(RegisterIncludeBinding.this.usernameInput);
            // The model is read at every change, so after setViewModel() edits go to the new model
            // without re-attaching the watcher.
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableField<String> mobileModel = viewModel.getMobile();
                if (mobileModel != null) {
                    mobileModel.set(mobile);
                }
            }
        }
    };
    /**
     * Text typed into codeInput is stored in getSmsCode(), and executeBindings() writes getSmsCode()
     * back into codeInput. This pairing must stay symmetric, or edits will loop or be lost.
     */
    private InverseBindingListener codeWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String code = TextViewBindingAdapter.getTextString(RegisterIncludeBinding.this.codeInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableField<String> smsCodeModel = viewModel.getSmsCode();
                if (smsCodeModel != null) {
                    smsCodeModel.set(code);
                }
            }
        }
    };
    /**
     * Copies the password field into getPassword(), which executeBindings() reads back under bit 0x1.
     */
    private InverseBindingListener passwordWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String password = TextViewBindingAdapter.getTextString(RegisterIncludeBinding.this.passwordInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableField<String> passwordModel = viewModel.getPassword();
                if (passwordModel != null) {
                    passwordModel.set(password);
                }
            }
        }
    };
    /**
     * The confirmInput text goes into getConfirmPassword(), and executeBindings() shows getConfirmPassword() in
     * confirmInput, so the two must change together.
     */
    private InverseBindingListener confirmWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String confirmPassword = TextViewBindingAdapter.getTextString(RegisterIncludeBinding.this.confirmInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableField<String> confirmModel = viewModel.getConfirmPassword();
                if (confirmModel != null) {
                    confirmModel.set(confirmPassword);
                }
            }
        }
    };
    /**
     * The checkbox state is written to getTreatyAgreed(), and executeBindings() sets the checkbox
     * from getTreatyAgreed() under bit 0x4.
     */
    private InverseBindingListener agreedWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The checked state is read when the change fires, so the model gets the checkbox's
            // new value.
            boolean agreed = RegisterIncludeBinding.this.agreeCheckBox.isChecked();
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableBoolean agreedModel = viewModel.getTreatyAgreed();
                if (agreedModel != null) {
                    agreedModel.set(agreed);
                }
            }
        }
    };

    /**
     * The 6 passed to super is the number of observable fields, ids 0 to 5. The 11 is the number
     * of view slots; slots 0 to 6 are bound views and 7 to 10 come from sViewsWithIds.
     */
    public RegisterIncludeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 6);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        // Only the bound views in slots 0 to 6 have their tags cleared; the id-only views in slots
        // 7 to 10 keep theirs.
        this.backText = (TextView) bindings[10];
        this.actionButton = (Button) bindings[9];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.usernameInput = (EditText) bindings[1];
        this.usernameInput.setTag(null);
        this.codeInput = (EditText) bindings[2];
        this.codeInput.setTag(null);
        this.sendCodeButton = (Button) bindings[3];
        this.sendCodeButton.setTag(null);
        this.passwordInput = (EditText) bindings[4];
        this.passwordInput.setTag(null);
        this.confirmInput = (EditText) bindings[5];
        this.confirmInput.setTag(null);
        this.agreeCheckBox = (CheckBox) bindings[6];
        this.agreeCheckBox.setTag(null);
        this.treatyText = (TextView) bindings[7];
        this.titleText = (TextView) bindings[8];
        // Must run before invalidateAll(), so the first pass finds this binding attached to root.
        setRootTag(root);
        invalidateAll();
    }


    // 将所有绑定标记为待更新并请求重新绑定
    public void invalidateAll() {
        // Replacing the flags with 0x80 alone is enough for a full pass, since 0x80 is in every
        // mask and is also the only bit that attaches the five watchers.
        synchronized(this) {
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from the moment any bit is set until executeBindings() takes the bits.
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted; any other id returns false, and a non-null object of
        // another type for id 7 fails the cast.
        if (7 == variableId) {
            setViewModel((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x40 makes the next pass fetch every observable from the new model and rebuild the click
     * listener, but it does not re-attach the watchers, which already read mViewModel on each
     * edit. A null model writes null values into the inputs, unchecks the checkbox, hides the form
     * with View.GONE and removes the button listener.
     */
    public void setViewModel(@Nullable LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Ids 0 to 5 are the fields registered in executeBindings():
                // password, confirmPassword, treatyAgreed, registerMode, mobile and smsCode.
                return onChangePassword((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeConfirmPassword((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeTreatyAgreed((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeRegisterMode((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeMobile((ObservableField<String>) object, fieldId);
            case 5 :
                return onChangeSmsCode((ObservableField<String>) object, fieldId);
        }
        // Ids outside 0 to 5 report no change and ask for no rebind.
        return false;
    }
    /**
     * Like every helper here, only fieldId 0, the id these observables send when their value
     * changes, sets the bit and returns true so the base class schedules a rebind.
     */
    private boolean onChangePassword(ObservableField<String> PasswordModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConfirmPassword(ObservableField<String> ConfirmPasswordModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTreatyAgreed(ObservableBoolean TreatyAgreedBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 drives the root layout's visibility, not a text.
     */
    private boolean onChangeRegisterMode(ObservableBoolean RegisterModeBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMobile(ObservableField<String> MobileModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSmsCode(ObservableField<String> SmsCodeModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a change made while this pass writes the
        // views, such as a watcher storing new text, sets fresh bits for a later pass instead of
        // being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<String> passwordModel = null;
        String password = null;
        ObservableField<String> confirmModel = null;
        String confirmPassword = null;
        ObservableBoolean treatyAgreedBoolean = null;
        ObservableBoolean registerModeBoolean = null;
        int registerModeVisibility = 0;
        ClickHandler mViewModelSendVerifyCodeClickHandler = null;
        ObservableField<String> mobileModel = null;
        String mobile = null;
        ObservableField<String> smsCodeModel = null;
        String smsCode = null;
        LoginViewModel viewModel = mViewModel;
        boolean viewModelTreatyAgreed = false;
        boolean viewModelRegisterMode = false;

        // 0xc1 means the password bit, a new model or a full invalidation; with dirtyFlags 0x2
        // alone, only the confirm block and the confirmInput write run.
        if ((dirtyFlags & 0xc1L) != 0) {


                if (viewModel != null) {
                    // read viewModel.password
                    passwordModel = viewModel.getPassword();
                }

            // Registering before get() ties id 0 to the observable the current model returns, so
            // its later changes reach onChangePassword().
            updateRegistration(0, passwordModel);


                if (passwordModel != null) {
                    // read viewModel.password.get()
                    password = passwordModel.get();
                }
        }
        if ((dirtyFlags & 0xc2L) != 0) {


                if (viewModel != null) {
                    // read viewModel.confirmPassword
                    confirmModel = viewModel.getConfirmPassword();
                }

            updateRegistration(1, confirmModel);


                if (confirmModel != null) {
                    // read viewModel.confirmPassword.get()
                    confirmPassword = confirmModel.get();
                }
        }
        if ((dirtyFlags & 0xc4L) != 0) {


                if (viewModel != null) {
                    // read viewModel.treatyAgreed
                    treatyAgreedBoolean = viewModel.getTreatyAgreed();
                }

            updateRegistration(2, treatyAgreedBoolean);


                if (treatyAgreedBoolean != null) {
                    // read viewModel.treatyAgreed.get()
                    viewModelTreatyAgreed = treatyAgreedBoolean.get();
                }
        }
        // A missing model or observable leaves registerMode false, which hides the whole form with
        // View.GONE; true shows it with View.VISIBLE.
        if ((dirtyFlags & 0xc8L) != 0) {


                if (viewModel != null) {
                    // read viewModel.registerMode
                    registerModeBoolean = viewModel.getRegisterMode();
                }

            updateRegistration(3, registerModeBoolean);


                if (registerModeBoolean != null) {
                    // read viewModel.registerMode.get()
                    viewModelRegisterMode = registerModeBoolean.get();
                }


                if((dirtyFlags & 0xc8L) != 0) {
                    if(viewModelRegisterMode) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read viewModel.registerMode.get() ? View.VISIBLE : View.GONE
                registerModeVisibility = viewModelRegisterMode ? View.VISIBLE : View.GONE;
        }
        // Mask 0xc0 covers only a new model and a full invalidation, because the handler depends
        // on the model alone. One ClickHandler is created and reused, and withViewModel() returns
        // null for a null model, so the button then has no listener.
        if ((dirtyFlags & 0xc0L) != 0) {
                // read viewModel::sendVerifyCode
                if (viewModel != null) {
                    if (mClickHandler == null) {
                        mClickHandler = new ClickHandler();
                    }
                    mViewModelSendVerifyCodeClickHandler = mClickHandler.withViewModel(viewModel);
                } else {
                    mViewModelSendVerifyCodeClickHandler = null;
                }
        }
        if ((dirtyFlags & 0xd0L) != 0) {


                if (viewModel != null) {
                    // read viewModel.mobile
                    mobileModel = viewModel.getMobile();
                }

            updateRegistration(4, mobileModel);


                if (mobileModel != null) {
                    // read viewModel.mobile.get()
                    mobile = mobileModel.get();
                }
        }
        if ((dirtyFlags & 0xe0L) != 0) {


                if (viewModel != null) {
                    // read viewModel.smsCode
                    smsCodeModel = viewModel.getSmsCode();
                }

            updateRegistration(5, smsCodeModel);


                if (smsCodeModel != null) {
                    // read viewModel.smsCode.get()
                    smsCode = smsCodeModel.get();
                }
        }
        // The views are written only after all values are read, each under the same mask as its
        // read, so a local still at its default is never written.
        if ((dirtyFlags & 0xc8L) != 0) {

            this.rootLayout.setVisibility(registerModeVisibility);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            TextViewBindingAdapter.setText(this.usernameInput, mobile);
        }
        // Only bit 0x80 attaches the watchers, so they are set up by invalidateAll() passes,
        // starting with the one the constructor triggers, and not again on setViewModel().
        if ((dirtyFlags & 0x80L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.usernameInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, usernameWatcher);
            TextViewBindingAdapter.setTextWatcher(this.codeInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, codeWatcher);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, passwordWatcher);
            TextViewBindingAdapter.setTextWatcher(this.confirmInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, confirmWatcher);
            // The checkbox gets no separate change listener; its only inverse listener is
            // agreedWatcher.
            CompoundButtonBindingAdapter.setListeners(this.agreeCheckBox, (CompoundButton.OnCheckedChangeListener)null, agreedWatcher);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            TextViewBindingAdapter.setText(this.codeInput, smsCode);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            // A null handler removes any earlier click listener from sendCodeButton.
            this.sendCodeButton.setOnClickListener(mViewModelSendVerifyCodeClickHandler);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            TextViewBindingAdapter.setText(this.passwordInput, password);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            TextViewBindingAdapter.setText(this.confirmInput, confirmPassword);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.agreeCheckBox, viewModelTreatyAgreed);
        }
    }
    /**
     * A reusable click listener that forwards each click to sendVerifyCode() on the model it was
     * last given; executeBindings() keeps one instance and points it at each new model.
     */
    public static class ClickHandler implements android.view.View.OnClickListener{
        private LoginViewModel viewModel;
        public ClickHandler withViewModel(LoginViewModel ViewModel) {
            this.viewModel = ViewModel;
            // Returning null for a null model leaves the button without a listener, so onClick()
            // runs only after a non-null model was given.
            return (ViewModel == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View view0) {
            viewModel.sendVerifyCode(view0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @android.support.annotation.NonNull
    public static RegisterIncludeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root view must carry the tag "layout/include_register_0"; any other tag, null
        // included, throws with the actual tag in the message.
        if (!"layout/include_register_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RegisterIncludeBinding(bindingComponent, view);
    }
}
