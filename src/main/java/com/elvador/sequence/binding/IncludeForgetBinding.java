/*
 * Binds a forgot-password form, made of four text boxes and a send-code button, to a
 * LoginViewModel in both directions. executeBindings reads each observable from the view model,
 * registers it in one of five watch slots, and writes its text or the root visibility.
 * onFieldChange then turns a later change in a slot into a dirty bit and a rebind. Each edit box
 * also carries an inverse listener that copies typed text back into its observable, and clicks on
 * the send-code button reach the view model's sendVerifyCode through a reused ClickListener.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.main.LoginViewModel;

public class IncludeForgetBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView backView;
    @NonNull
    public final Button actionButton;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final EditText phoneEdit;
    @NonNull
    private final EditText codeEdit;
    @NonNull
    private final Button sendCodeButton;
    @NonNull
    private final EditText passwordEdit;
    @NonNull
    private final EditText confirmEdit;
    @Nullable
    private LoginViewModel viewModel;
    /**
     * This listener is created on the first pass that has a non-null view model, then reused with
     * its view model swapped through withViewModel.
     */
    private ClickListener clickListener;
    // Two-way binding: copies the edited text back into the view model
    private InverseBindingListener phoneWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The current text is stored into viewModel.getMobile(), and if the view model or that
            // field is null the edit is dropped; the set notifies slot 3, whose rebind writes the
            // same text back, which TextViewBindingAdapter.setText skips because the content is
            // unchanged.
            java.lang.String viewModelMobile = TextViewBindingAdapter.getTextString(phoneEdit);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getMobile()
            ObservableField<String> viewModelMobile1 = null;
            // viewModel
            LoginViewModel viewModel = IncludeForgetBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelMobile1 = viewModel.getMobile();

                if (viewModelMobile1 != null) {
                    viewModelMobile1.set(((java.lang.String) (viewModelMobile)));
                }
            }
        }
    };
    private InverseBindingListener codeWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // This follows the same path as the phone listener but feeds smsCode, which slot 4
            // watches.
            java.lang.String viewModelSmsCode = TextViewBindingAdapter.getTextString(codeEdit);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getSmsCode()
            ObservableField<String> viewModelSmsCode1 = null;
            // viewModel
            LoginViewModel viewModel = IncludeForgetBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSmsCode1 = viewModel.getSmsCode();

                if (viewModelSmsCode1 != null) {
                    viewModelSmsCode1.set(((java.lang.String) (viewModelSmsCode)));
                }
            }
        }
    };
    private InverseBindingListener passwordWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // This follows the same path as the phone listener but feeds password, which slot 0
            // watches.
            java.lang.String viewModelPassword = TextViewBindingAdapter.getTextString(passwordEdit);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getPassword()
            ObservableField<String> viewModelPassword1 = null;
            // viewModel
            LoginViewModel viewModel = IncludeForgetBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPassword1 = viewModel.getPassword();

                if (viewModelPassword1 != null) {
                    viewModelPassword1.set(((java.lang.String) (viewModelPassword)));
                }
            }
        }
    };
    private InverseBindingListener confirmWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // This follows the same path as the phone listener but feeds confirmPassword, which
            // slot 2 watches.
            java.lang.String viewModelConfirmPassword = TextViewBindingAdapter.getTextString(confirmEdit);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getConfirmPassword()
            ObservableField<String> viewModelConfirmPassword1 = null;
            // viewModel
            LoginViewModel viewModel = IncludeForgetBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelConfirmPassword1 = viewModel.getConfirmPassword();

                if (viewModelConfirmPassword1 != null) {
                    viewModelConfirmPassword1.set(((java.lang.String) (viewModelConfirmPassword)));
                }
            }
        }
    };
    // dirty bits: 0x1 password, 0x2 forgetMode, 0x4 confirmPassword, 0x8 mobile, 0x10 smsCode, 0x20 viewModel, 0x40 all
    private long dirtyFlags = -1;

    public IncludeForgetBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 given to the superclass is the number of observable slots, 0 to 4, that
        // updateRegistration and onFieldChange use.
        super(bindingComponent, root, 5);
        // Eight views are mapped: index 0 is the root, 1 to 5 are the edit boxes and the send-code
        // button, and 6 and 7 are the two views listed in sViewsWithIds, whose tags are not
        // cleared here.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.backView = ((TextView) bindings[7]);
        this.actionButton = ((Button) bindings[6]);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.phoneEdit = ((EditText) bindings[1]);
        this.phoneEdit.setTag(null);
        this.codeEdit = ((EditText) bindings[2]);
        this.codeEdit.setTag(null);
        this.sendCodeButton = ((Button) bindings[3]);
        this.sendCodeButton.setTag(null);
        this.passwordEdit = ((EditText) bindings[4]);
        this.passwordEdit.setTag(null);
        this.confirmEdit = ((EditText) bindings[5]);
        this.confirmEdit.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 alone selects every group in executeBindings, because each group mask (0x61,
            // 0x62, 0x64, 0x68, 0x70 and 0x60) contains it, and it is the only bit that attaches
            // the four inverse text watchers.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 7 is handled and other ids return false; a value that is not a LoginViewModel
        // throws ClassCastException.
        if (7 == variableId) {
            setViewModel((LoginViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable LoginViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x20 reruns every group that reads from the view model, so all five observables are
            // re-read and re-registered against the new instance; a null view model detaches them,
            // blanks the text boxes and hides the root.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: 0 password, 1 forgetMode, 2 confirm, 3
        // mobile and 4 smsCode; a true result tells the base class to schedule a rebind, and an
        // unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onPasswordChanged((ObservableField) object, fieldId);
            case 1:
                return onVisibleChanged((ObservableBoolean) object, fieldId);
            case 2:
                return onConfirmChanged((ObservableField) object, fieldId);
            case 3:
                return onPhoneChanged((ObservableField) object, fieldId);
            case 4:
                return onCodeChanged((ObservableField) object, fieldId);
        }
        return false;
    }

    private boolean onPasswordChanged(ObservableField<String> PasswordObject, int fieldId) {
        // fieldId 0 is the whole-object change an observable reports when its value is set; any
        // other id is ignored and triggers no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onVisibleChanged(ObservableBoolean ForgetModeObject, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onConfirmChanged(ObservableField<String> ConfirmPasswordObject, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onPhoneChanged(ObservableField<String> MobileObject, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onCodeChanged(ObservableField<String> SmsCodeObject, int fieldId) {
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
        // The flags are taken and cleared atomically under the setters' lock, so a change that
        // arrives mid-pass keeps its bit for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel.getForgetMode().get()
        boolean forgetMode = false;
        // viewModel.getConfirmPassword().get()
        java.lang.String viewModelConfirmPassword = null;
        // viewModel.getPassword().get()
        java.lang.String viewModelPassword = null;
        // field viewModel
        LoginViewModel viewModel = this.viewModel;
        // viewModel.getMobile()
        ObservableField<String> viewModelMobile1 = null;
        int forgetModeViewVISIBLEViewGONE = 0;
        // viewModel.getPassword()
        ObservableField<String> viewModelPassword1 = null;
        // viewModel.getForgetMode()
        ObservableBoolean viewModelForgetMode = null;
        // viewModel.getSmsCode()
        ObservableField<String> viewModelSmsCode2 = null;
        // viewModel.getConfirmPassword()
        ObservableField<String> viewModelConfirmPassword1 = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull1 = false;
        ClickListener viewModelJavaLangObjectViewM = null;
        // viewModel.getMobile().get()
        java.lang.String viewModelMobileViewM = null;
        // viewModel.getSmsCode().get()
        java.lang.String viewModelSmsCodeViewM = null;

        // 0x7f covers the five observable bits, the view-model bit and the full bit; every read
        // below uses the local copy of viewModel, so a concurrent setViewModel cannot switch
        // instances partway through.
        if ((dirtyFlags & 0x7fL) != 0) {


            // A group runs when its own bit, the view-model bit or the full bit is set; for
            // example, a password edit sets only 0x1, so 0x1 & 0x61 is nonzero while 0x62, 0x64,
            // 0x68, 0x70 and 0x60 give zero, and only the password text is rewritten.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getPassword()
                        viewModelPassword1 = viewModel.getPassword();
                    }
                    // Registration runs even when the field is null so that whatever slot 0
                    // watched before is detached; the getter is skipped when the view model is
                    // null.
                    updateRegistration(0, viewModelPassword1);


                    if (viewModelPassword1 != null) {
                        // read viewModel.getPassword().get()
                        viewModelPassword = viewModelPassword1.get();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getForgetMode()
                        viewModelForgetMode = viewModel.getForgetMode();
                    }
                    // Root visibility follows the forgetMode observable: visible when true, and gone
                    // when it is false or missing.
                    updateRegistration(1, viewModelForgetMode);


                    if (viewModelForgetMode != null) {
                        // read viewModel.getForgetMode().get()
                        forgetMode = viewModelForgetMode.get();
                    }
                if ((dirtyFlags & 0x62L) != 0) {
                    if (forgetMode) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read viewModel.getForgetMode().get() ? View.VISIBLE : View.GONE
                    forgetModeViewVISIBLEViewGONE = ((forgetMode) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getConfirmPassword()
                        viewModelConfirmPassword1 = viewModel.getConfirmPassword();
                    }
                    updateRegistration(2, viewModelConfirmPassword1);


                    if (viewModelConfirmPassword1 != null) {
                        // read viewModel.getConfirmPassword().get()
                        viewModelConfirmPassword = viewModelConfirmPassword1.get();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getMobile()
                        viewModelMobile1 = viewModel.getMobile();
                    }
                    updateRegistration(3, viewModelMobile1);


                    if (viewModelMobile1 != null) {
                        // read viewModel.getMobile().get()
                        viewModelMobileViewM = viewModelMobile1.get();
                    }
            }
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getSmsCode()
                        viewModelSmsCode2 = viewModel.getSmsCode();
                    }
                    updateRegistration(4, viewModelSmsCode2);


                    if (viewModelSmsCode2 != null) {
                        // read viewModel.getSmsCode().get()
                        viewModelSmsCodeViewM = viewModelSmsCode2.get();
                    }
            }
        }

        // Each write is guarded by the same mask as its read, because a skipped group leaves its
        // local at null or false and writing it would wipe the view.
        if ((dirtyFlags & 0x62L) != 0) {
            this.rootLayout.setVisibility(forgetModeViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            TextViewBindingAdapter.setText(this.phoneEdit, viewModelMobileViewM);
        }
        // The watchers go on only during a full refresh and stay attached afterwards; a new view
        // model needs no reattachment because each watcher reads the binding's current viewModel
        // when it fires.
        if ((dirtyFlags & 0x40L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.phoneEdit, null, null, null, phoneWatcher);
            TextViewBindingAdapter.setTextWatcher(this.codeEdit, null, null, null, codeWatcher);
            TextViewBindingAdapter.setTextWatcher(this.passwordEdit, null, null, null, passwordWatcher);
            TextViewBindingAdapter.setTextWatcher(this.confirmEdit, null, null, null, confirmWatcher);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            TextViewBindingAdapter.setText(this.codeEdit, viewModelSmsCodeViewM);
        }
        // This runs on a view-model change or a full refresh; with a null view model the listener
        // stays null, and passing null to setOnClickListener clears any earlier handler.
        if ((dirtyFlags & 0x60L) != 0) {

                // viewModel != null

                viewModelJavaLangObjectNull1 = (viewModel) != (null);
            if (viewModelJavaLangObjectNull1) {


                    // viewModel::sendVerifyCode
                    viewModelJavaLangObjectViewM = (((clickListener == null) ? (clickListener = new ClickListener()) : clickListener).withViewModel(viewModel));
            }
            this.sendCodeButton.setOnClickListener(viewModelJavaLangObjectViewM);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.passwordEdit, viewModelPassword);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.confirmEdit, viewModelConfirmPassword);
        }
    }

    @NonNull
    public static IncludeForgetBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged with this layout's marker string is accepted; any other tag,
        // including null, throws.
        if (!"layout/include_forget_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new IncludeForgetBinding(bindingComponent, view);
    }

    /**
     * The listener holds the view model captured at the last bind; withViewModel returns null for
     * a null model so that the button ends up with no listener at all.
     */
    public static class ClickListener implements View.OnClickListener {
        private LoginViewModel viewModel;

        public ClickListener withViewModel(LoginViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.sendVerifyCode(view);
        }
    }
    static {
        // Slots 6 and 7 are located by view id through this table; these are the two views whose
        // tags the constructor leaves alone.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button, 6);
        sViewsWithIds.put(R.id.back, 7);
    }
}
