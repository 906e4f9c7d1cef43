package com.elvador.sequence.binding;

import android.databinding.ObservableBoolean;
import android.databinding.d;
import android.databinding.g;
import android.databinding.j;
import android.databinding.o;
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
 * and 0x200 are set only inside b() and are never read.
 */
public class RegisterIncludeBinding extends o {

    @Nullable
    private static final b_2 sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps layout ids to slots in the bindings array. The same key is put twice, so the second
        // put overwrites the first and slot 7 is never mapped here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.treaty, 7);
        sViewsWithIds.put(R.id.treaty, 8);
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
    private g usernameWatcher = new g() {
        @Override
        public void a() {
            String mobile = android.databinding.a.c_2.a(RegisterIncludeBinding.this.usernameInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                j<String> mobileModel = viewModel.getMobile();
                if (mobileModel != null) {
                    mobileModel.set(mobile);
                }
            }
        }
    };
    /**
     * Text typed into passwordInput is stored in getInviteCode(), and b() writes getInviteCode()
     * back into passwordInput. This pairing must stay symmetric, or edits will loop or be lost.
     */
    private g passwordWatcher = new g() {
        @Override
        public void a() {
            String password = android.databinding.a.c_2.a(RegisterIncludeBinding.this.passwordInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                j<String> inviteCodeModel = viewModel.getInviteCode();
                if (inviteCodeModel != null) {
                    inviteCodeModel.set(password);
                }
            }
        }
    };
    /**
     * Copies the verification code field into getVerifyCode(), which b() reads back under bit 0x1.
     */
    private g verifyCodeWatcher = new g() {
        @Override
        public void a() {
            String verifyCode = android.databinding.a.c_2.a(RegisterIncludeBinding.this.verifyCodeInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                j<String> verifyCodeModel = viewModel.getVerifyCode();
                if (verifyCodeModel != null) {
                    verifyCodeModel.set(verifyCode);
                }
            }
        }
    };
    /**
     * The inviteCodeInput text goes into getRemark(), and b() shows getRemark() in
     * inviteCodeInput, so the two must change together.
     */
    private g inviteCodeWatcher = new g() {
        @Override
        public void a() {
            String inviteCode = android.databinding.a.c_2.a(RegisterIncludeBinding.this.inviteCodeInput);
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                j<String> remarkModel = viewModel.getRemark();
                if (remarkModel != null) {
                    remarkModel.set(inviteCode);
                }
            }
        }
    };
    /**
     * The checkbox state is written to getSendEnabled(), not getAgreed(), and b() sets the
     * checkbox from getSendEnabled() under bit 0x4.
     */
    private g agreedWatcher = new g() {
        @Override
        public void a() {
            boolean agreed = RegisterIncludeBinding.this.agreeCheckBox.isChecked();
            LoginViewModel viewModel = RegisterIncludeBinding.this.mViewModel;
            if (viewModel != null) {
                ObservableBoolean agreedModel = viewModel.getSendEnabled();
                if (agreedModel != null) {
                    agreedModel.set(agreed);
                }
            }
        }
    };

    /**
     * The 6 passed to super is the number of observable fields, ids 0 to 5. The 11 is the number
     * of view slots; slots 0 to 6 are bound views, 8 to 10 come from sViewsWithIds, and slot 7 has
     * no mapping here.
     */
    public RegisterIncludeBinding(@NonNull d bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 6);
        final Object[] bindings = a(bindingComponent, root, 11, sIncludes, sViewsWithIds);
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
        // Must run before markAllDirty(), so the first pass finds this binding attached to root.
        a(root);
        markAllDirty();
    }


    // 将所有绑定标记为待更新并请求重新绑定
    public void markAllDirty() {
        synchronized(this) {
            mDirtyFlags = 0x80L;
        }
        e();
    }

    @Override
    public boolean c() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public boolean a(int variableId, @Nullable Object variable)  {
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
        super.e();
    }

    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Despite the handler names, ids 0 to 5 are the ones registered in b():
                // verifyCode, remark, sendEnabled, agreed, mobile and inviteCode.
                return onChangeCaption((j<String>) object, fieldId);
            case 1 :
                return onChangeSubtitle((j<String>) object, fieldId);
            case 2 :
                return onChangeLoading((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeVisible((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeName((j<String>) object, fieldId);
            case 5 :
                return onChangePassword((j<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCaption(j<String> CaptionModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(j<String> SubtitleModel, int fieldId) {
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
    private boolean onChangeName(j<String> NameModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePassword(j<String> PasswordModel, int fieldId) {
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
    protected void b() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        j<String> verifyCodeModel = null;
        String verifyCode = null;
        j<String> remarkModel = null;
        String remark = null;
        ObservableBoolean sendEnabledBoolean = null;
        ObservableBoolean viewGoneAgreeBoolean = null;
        int viewVisibleAgreeViewGone = 0;
        ClickHandler mViewModelSendVerifyCodeClickHandler = null;
        j<String> mobileModel = null;
        String mobile = null;
        j<String> inviteCodeModel = null;
        String inviteCode = null;
        LoginViewModel viewModel = mViewModel;
        boolean viewModelSendEnabled = false;
        boolean viewModelAgreed = false;

        if ((dirtyFlags & 0xc1L) != 0) {


                if (viewModel != null) {
                    // read viewModel.verifyCode
                    verifyCodeModel = viewModel.getVerifyCode();
                }

            // Re-registers id 0 on the current observable, or on null, so later changes set bit
            // 0x1. Skipping this step would leave the field listening to the old model.
            a(0, verifyCodeModel);


                if (verifyCodeModel != null) {
                    // read viewModel.verifyCode.get()
                    verifyCode = verifyCodeModel.get();
                }
        }
        if ((dirtyFlags & 0xc2L) != 0) {


                if (viewModel != null) {
                    // read viewModel.remark
                    remarkModel = viewModel.getRemark();
                }

            a(1, remarkModel);


                if (remarkModel != null) {
                    // read viewModel.remark.get()
                    remark = remarkModel.get();
                }
        }
        if ((dirtyFlags & 0xc4L) != 0) {


                if (viewModel != null) {
                    // read viewModel.sendEnabled
                    sendEnabledBoolean = viewModel.getSendEnabled();
                }

            a(2, sendEnabledBoolean);


                if (sendEnabledBoolean != null) {
                    // read viewModel.sendEnabled.get()
                    viewModelSendEnabled = sendEnabledBoolean.get();
                }
        }
        if ((dirtyFlags & 0xc8L) != 0) {


                if (viewModel != null) {
                    // read viewModel.agreed
                    viewGoneAgreeBoolean = viewModel.getAgreed();
                }

            a(3, viewGoneAgreeBoolean);


                if (viewGoneAgreeBoolean != null) {
                    // read viewModel.agreed.get()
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


                    // read viewModel.agreed.get() ? View.VISIBLE : View.GONE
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

            a(4, mobileModel);


                if (mobileModel != null) {
                    // read viewModel.mobile.get()
                    mobile = mobileModel.get();
                }
        }
        if ((dirtyFlags & 0xe0L) != 0) {


                if (viewModel != null) {
                    // read viewModel.inviteCode
                    inviteCodeModel = viewModel.getInviteCode();
                }

            a(5, inviteCodeModel);


                if (inviteCodeModel != null) {
                    // read viewModel.inviteCode.get()
                    inviteCode = inviteCodeModel.get();
                }
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            this.rootLayout.setVisibility(viewVisibleAgreeViewGone);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            android.databinding.a.c_2.a(this.usernameInput, mobile);
        }
        // Attaches the text and checkbox watchers once, on the full-refresh pass. They are not set
        // up again when only the model changes.
        if ((dirtyFlags & 0x80L) != 0) {

            android.databinding.a.c_2.a(this.usernameInput, (android.databinding.a.c_2.b_2)null, (android.databinding.a.c_2.c_3)null, (android.databinding.a.c_2.a_2)null, usernameWatcher);
            android.databinding.a.c_2.a(this.passwordInput, (android.databinding.a.c_2.b_2)null, (android.databinding.a.c_2.c_3)null, (android.databinding.a.c_2.a_2)null, passwordWatcher);
            android.databinding.a.c_2.a(this.verifyCodeInput, (android.databinding.a.c_2.b_2)null, (android.databinding.a.c_2.c_3)null, (android.databinding.a.c_2.a_2)null, verifyCodeWatcher);
            android.databinding.a.c_2.a(this.inviteCodeInput, (android.databinding.a.c_2.b_2)null, (android.databinding.a.c_2.c_3)null, (android.databinding.a.c_2.a_2)null, inviteCodeWatcher);
            android.databinding.a.a_2.a(this.agreeCheckBox, (CompoundButton.OnCheckedChangeListener)null, agreedWatcher);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            android.databinding.a.c_2.a(this.passwordInput, inviteCode);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            this.sendCodeButton.setOnClickListener(mViewModelSendVerifyCodeClickHandler);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            android.databinding.a.c_2.a(this.verifyCodeInput, verifyCode);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            android.databinding.a.c_2.a(this.inviteCodeInput, remark);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            android.databinding.a.a_2.a(this.agreeCheckBox, viewModelSendEnabled);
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
    public static RegisterIncludeBinding bind(@NonNull View view, @Nullable d bindingComponent) {
        // The root view must carry this exact layout tag. Any other tag, including null, throws
        // instead of binding.
        if (!"layout/include_register_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RegisterIncludeBinding(bindingComponent, view);
    }
}
