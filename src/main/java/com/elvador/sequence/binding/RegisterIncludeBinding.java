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
    private final EditText passwordInput;
    @NonNull
    private final Button sendCodeButton;
    @NonNull
    private final EditText verifyCodeInput;
    @NonNull
    private final EditText inviteCodeInput;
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
     * Two-way write-back from the username field into viewModel.getMobile(). With no view model,
     * or a null observable, the edit is dropped.
     */
    private InverseBindingListener usernameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String mobile = TextViewBindingAdapter.getTextString(RegisterIncludeBinding.this.usernameInput);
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
     * Text typed into passwordInput is stored in getSmsCode(), and executeBindings() writes getSmsCode()
     * back into passwordInput. This pairing must stay symmetric, or edits will loop or be lost.
     */
    private InverseBindingListener passwordWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String password = TextViewBindingAdapter.getTextString(RegisterIncludeBinding.this.passwordInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableField<String> inviteCodeModel = viewModel.getSmsCode();
                if (inviteCodeModel != null) {
                    inviteCodeModel.set(password);
                }
            }
        }
    };
    /**
     * Copies the password field into getPassword(), which executeBindings() reads back under bit 0x1.
     */
    private InverseBindingListener verifyCodeWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String verifyCode = TextViewBindingAdapter.getTextString(RegisterIncludeBinding.this.verifyCodeInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableField<String> verifyCodeModel = viewModel.getPassword();
                if (verifyCodeModel != null) {
                    verifyCodeModel.set(verifyCode);
                }
            }
        }
    };
    /**
     * The inviteCodeInput text goes into getConfirmPassword(), and executeBindings() shows getConfirmPassword() in
     * inviteCodeInput, so the two must change together.
     */
    private InverseBindingListener inviteCodeWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String inviteCode = TextViewBindingAdapter.getTextString(RegisterIncludeBinding.this.inviteCodeInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableField<String> remarkModel = viewModel.getConfirmPassword();
                if (remarkModel != null) {
                    remarkModel.set(inviteCode);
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
        this.backText = (TextView) bindings[10];
        this.actionButton = (Button) bindings[9];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the binding tag so the view is not picked up again as a bound view.
        this.rootLayout.setTag(null);
        this.usernameInput = (EditText) bindings[1];
        this.usernameInput.setTag(null);
        this.passwordInput = (EditText) bindings[2];
        this.passwordInput.setTag(null);
        this.sendCodeButton = (Button) bindings[3];
        this.sendCodeButton.setTag(null);
        this.verifyCodeInput = (EditText) bindings[4];
        this.verifyCodeInput.setTag(null);
        this.inviteCodeInput = (EditText) bindings[5];
        this.inviteCodeInput.setTag(null);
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
        synchronized(this) {
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setViewModel((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets 0x40 so every field block re-reads its observable from the new model, then asks for a
     * rebind. A null model leaves all fields cleared.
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
                // Despite the handler names, ids 0 to 5 are the ones registered in executeBindings():
                // password, confirmPassword, treatyAgreed, registerMode, mobile and smsCode.
                return onChangeCaption((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeSubtitle((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeLoading((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeVisible((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeName((ObservableField<String>) object, fieldId);
            case 5 :
                return onChangePassword((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCaption(ObservableField<String> CaptionModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(ObservableField<String> SubtitleModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoading(ObservableBoolean LoadingBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVisible(ObservableBoolean VisibleBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeName(ObservableField<String> NameModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePassword(ObservableField<String> PasswordModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and clears the dirty flags under the lock, then works from the snapshot. A change that
     * arrives meanwhile sets fresh bits and triggers another pass. Each mask joins a field bit
     * with 0x40 and 0x80, so 0xc1 covers field 0.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<String> verifyCodeModel = null;
        String verifyCode = null;
        ObservableField<String> remarkModel = null;
        String remark = null;
        ObservableBoolean sendEnabledBoolean = null;
        ObservableBoolean viewGoneAgreeBoolean = null;
        int viewVisibleAgreeViewGone = 0;
        ClickHandler mViewModelSendVerifyCodeClickHandler = null;
        ObservableField<String> mobileModel = null;
        String mobile = null;
        ObservableField<String> inviteCodeModel = null;
        String inviteCode = null;
        LoginViewModel viewModel = mViewModel;
        boolean viewModelSendEnabled = false;
        boolean viewModelAgreed = false;

        if ((dirtyFlags & 0xc1L) != 0) {


                if (viewModel != null) {
                    // read viewModel.password
                    verifyCodeModel = viewModel.getPassword();
                }

            // Re-registers id 0 on the current observable, or on null, so later changes set bit
            // 0x1. Skipping this step would leave the field listening to the old model.
            updateRegistration(0, verifyCodeModel);


                if (verifyCodeModel != null) {
                    // read viewModel.password.get()
                    verifyCode = verifyCodeModel.get();
                }
        }
        if ((dirtyFlags & 0xc2L) != 0) {


                if (viewModel != null) {
                    // read viewModel.confirmPassword
                    remarkModel = viewModel.getConfirmPassword();
                }

            updateRegistration(1, remarkModel);


                if (remarkModel != null) {
                    // read viewModel.confirmPassword.get()
                    remark = remarkModel.get();
                }
        }
        if ((dirtyFlags & 0xc4L) != 0) {


                if (viewModel != null) {
                    // read viewModel.treatyAgreed
                    sendEnabledBoolean = viewModel.getTreatyAgreed();
                }

            updateRegistration(2, sendEnabledBoolean);


                if (sendEnabledBoolean != null) {
                    // read viewModel.treatyAgreed.get()
                    viewModelSendEnabled = sendEnabledBoolean.get();
                }
        }
        if ((dirtyFlags & 0xc8L) != 0) {


                if (viewModel != null) {
                    // read viewModel.registerMode
                    viewGoneAgreeBoolean = viewModel.getRegisterMode();
                }

            updateRegistration(3, viewGoneAgreeBoolean);


                if (viewGoneAgreeBoolean != null) {
                    // read viewModel.registerMode.get()
                    viewModelAgreed = viewGoneAgreeBoolean.get();
                }


                if((dirtyFlags & 0xc8L) != 0) {
                    if(viewModelAgreed) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read viewModel.registerMode.get() ? View.VISIBLE : View.GONE
                viewVisibleAgreeViewGone = viewModelAgreed ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0xc0L) != 0) {
                // read viewModel::sendVerifyCode
                if (viewModel != null) {
                    // A single handler is reused and only re-pointed at the current model.
                    // withViewModel returns null when the model is null, which removes the click
                    // listener.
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
                    inviteCodeModel = viewModel.getSmsCode();
                }

            updateRegistration(5, inviteCodeModel);


                if (inviteCodeModel != null) {
                    // read viewModel.smsCode.get()
                    inviteCode = inviteCodeModel.get();
                }
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            this.rootLayout.setVisibility(viewVisibleAgreeViewGone);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            TextViewBindingAdapter.setText(this.usernameInput, mobile);
        }
        // Attaches the text and checkbox watchers once, on the full-refresh pass. They are not set
        // up again when only the model changes.
        if ((dirtyFlags & 0x80L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.usernameInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, usernameWatcher);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, passwordWatcher);
            TextViewBindingAdapter.setTextWatcher(this.verifyCodeInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, verifyCodeWatcher);
            TextViewBindingAdapter.setTextWatcher(this.inviteCodeInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, inviteCodeWatcher);
            CompoundButtonBindingAdapter.setListeners(this.agreeCheckBox, (CompoundButton.OnCheckedChangeListener)null, agreedWatcher);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            TextViewBindingAdapter.setText(this.passwordInput, inviteCode);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            this.sendCodeButton.setOnClickListener(mViewModelSendVerifyCodeClickHandler);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            TextViewBindingAdapter.setText(this.verifyCodeInput, verifyCode);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            TextViewBindingAdapter.setText(this.inviteCodeInput, remark);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.agreeCheckBox, viewModelSendEnabled);
        }
    }
    public static class ClickHandler implements android.view.View.OnClickListener{
        private LoginViewModel viewModel;
        public ClickHandler withViewModel(LoginViewModel ViewModel) {
            this.viewModel = ViewModel;
            // Returns null for a null model, so a listener is never installed that would fail on
            // click.
            return (ViewModel == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View view0) {
            // Assumes a non-null viewModel. withViewModel guarantees this only when the returned
            // handler is the one in use.
            viewModel.sendVerifyCode(view0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @android.support.annotation.NonNull
    public static RegisterIncludeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root view must carry this exact layout tag. Any other tag, including null, throws
        // instead of binding.
        if (!"layout/include_register_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RegisterIncludeBinding(bindingComponent, view);
    }
}
