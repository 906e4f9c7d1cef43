/*
 * Connects a LoginViewModel to the forget-password screen in both directions: executeBindings
 * copies the model's observable text fields into the toolbar title and four EditTexts, and four
 * InverseBindingListeners copy what the user types back into those fields. Each change sets a bit
 * in dirtyFlags under the object's lock, through setViewModel, invalidateAll or the per-slot
 * onChange methods, and requestRebind then leads to executeBindings. executeBindings takes and
 * clears the bits and touches only the views whose masks they hit. The send-code button gets a
 * ForgetClickHandler that forwards clicks to the model.
 */
package com.elvador.sequence.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.main.LoginViewModel;

/**
 * Binding for the forget layout: it mirrors five ObservableField<String> values of a
 * LoginViewModel into the views, and writes four EditTexts back into the model. The dirtyFlags
 * bits are: 0x1 password, 0x2 title, 0x4 confirmPassword, 0x8 mobile, 0x10 smsCode (local field ids
 * 0 to 4), 0x20 viewModel, and 0x40 rebind everything.
 */
public class ActivityForgetBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Index 7 is the slot the constructor reads the button from; the bound views fill indices
        // 0 to 6.
        sViewsWithIds.put(R.id.button, 7);
    }

    // views
    @NonNull
    public final Button button;
    @NonNull
    private final LinearLayout container;
    /**
     * Shows viewModel.mobile and sends edits back through firstTextWatcher.
     */
    @NonNull
    private final EditText firstEditText;
    /**
     * Shows viewModel.smsCode and sends edits back through secondTextWatcher.
     */
    @NonNull
    private final EditText secondEditText;
    /**
     * Its click listener comes from ForgetClickHandler and follows the current model.
     */
    @NonNull
    private final Button sendCodeButton;
    /**
     * Shows viewModel.password and sends edits back through thirdTextWatcher.
     */
    @NonNull
    private final EditText thirdEditText;
    /**
     * Shows viewModel.confirmPassword and sends edits back through fourthTextWatcher.
     */
    @NonNull
    private final EditText fourthEditText;
    @NonNull
    public final Toolbar toolbar;
    // variables
    private ForgetClickHandler clickHandler;
    /**
     * The watchers read this field at each change, so swapping the model needs no new watchers.
     */
    @Nullable
    private LoginViewModel viewModel;
    /**
     * Copies firstEditText's text into viewModel.mobile, and drops the text when the model or its
     * mobile field is null. The set reaches slot 3, whose callback marks 0x8, so the next
     * executeBindings writes the same text back to this view.
     */
    private android.databinding.InverseBindingListener firstTextWatcher = new android.databinding.InverseBindingListener() {

        @Override
        public void onChange() {

            String firstEditText = android.databinding.adapters.TextViewBindingAdapter.getTextString(ActivityForgetBinding.this.firstEditText);
            // localize variables for thread safety
            // viewModel
            LoginViewModel viewModel = ActivityForgetBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                // viewModel.mobile != null
                boolean viewModelMobileJavaLangObjectNull = false;
                // viewModel.mobile
                android.databinding.ObservableField<String> viewModelMobile = null;

                viewModelMobile = viewModel.getMobile();

                viewModelMobileJavaLangObjectNull = (viewModelMobile) != (null);
                if (viewModelMobileJavaLangObjectNull) {


                    viewModelMobile.set(((String) (firstEditText)));
                }
            }
        }
    };
    /**
     * Writes secondEditText text into viewModel.smsCode, skipping a null model or field.
     */
    private android.databinding.InverseBindingListener secondTextWatcher = new android.databinding.InverseBindingListener() {

        @Override
        public void onChange() {
            String smsCode = android.databinding.adapters.TextViewBindingAdapter.getTextString(ActivityForgetBinding.this.secondEditText);
            // localize variables for thread safety
            // viewModel
            LoginViewModel viewModel = ActivityForgetBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                // viewModel.smsCode != null
                boolean viewModelSmsCodeJavaLangObjectNull = false;
                // viewModel.smsCode
                android.databinding.ObservableField<String> viewModelSmsCode = null;

                viewModelSmsCode = viewModel.getSmsCode();

                viewModelSmsCodeJavaLangObjectNull = (viewModelSmsCode) != (null);
                if (viewModelSmsCodeJavaLangObjectNull) {


                    // This set fires slot 4's callback and marks 0x10, so the next pass calls
                    // setText on secondEditText with the same string.
                    viewModelSmsCode.set(((String) (smsCode)));
                }
            }
        }
    };
    /**
     * Writes thirdEditText text into viewModel.password, skipping a null model or field.
     */
    private android.databinding.InverseBindingListener thirdTextWatcher = new android.databinding.InverseBindingListener() {

        @Override
        public void onChange() {
            String password = android.databinding.adapters.TextViewBindingAdapter.getTextString(ActivityForgetBinding.this.thirdEditText);
            // localize variables for thread safety
            // viewModel
            LoginViewModel viewModel = ActivityForgetBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                // viewModel.password != null
                boolean viewModelPasswordJavaLangObjectNull = false;
                // viewModel.password
                android.databinding.ObservableField<String> viewModelPassword = null;

                viewModelPassword = viewModel.getPassword();

                viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {


                    // Lands in slot 0 and marks 0x1, which makes the next pass rerun setText on
                    // thirdEditText.
                    viewModelPassword.set(((String) (password)));
                }
            }
        }
    };
    /**
     * Writes fourthEditText text into viewModel.confirmPassword, skipping a null model or field.
     */
    private android.databinding.InverseBindingListener fourthTextWatcher = new android.databinding.InverseBindingListener() {

        @Override
        public void onChange() {
            String confirmPassword = android.databinding.adapters.TextViewBindingAdapter.getTextString(ActivityForgetBinding.this.fourthEditText);
            // localize variables for thread safety
            // viewModel
            LoginViewModel viewModel = ActivityForgetBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                // viewModel.confirmPassword != null
                boolean viewModelConfirmPasswordJavaLangObjectNull = false;
                // viewModel.confirmPassword
                android.databinding.ObservableField<String> viewModelConfirmPassword = null;

                viewModelConfirmPassword = viewModel.getConfirmPassword();

                viewModelConfirmPasswordJavaLangObjectNull = (viewModelConfirmPassword) != (null);
                if (viewModelConfirmPasswordJavaLangObjectNull) {


                    // Lands in slot 2 and marks 0x4, which makes the next pass rerun setText on
                    // fourthEditText.
                    viewModelConfirmPassword.set(((String) (confirmPassword)));
                }
            }
        }
    };
    /**
     * Starts at -1 (all bits set), and the constructor then overwrites it through invalidateAll.
     */
    private long dirtyFlags = -1L;

    /**
     * The 5 passed to super is the number of observable slots, local field ids 0 to 4. mapBindings
     * returns 8 views by index: 0 the root LinearLayout, 1 the toolbar, 2 to 6 the EditTexts and
     * send button, and 7 the button found by id.
     */
    public ActivityForgetBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, sViewsWithIds);
        this.button = ((Button) (bindings[7]));
        this.container = ((LinearLayout) (bindings[0]));
        // Clears the marker tags mapBindings used to locate the views.
        this.container.setTag(null);
        this.firstEditText = ((EditText) (bindings[2]));
        this.firstEditText.setTag(null);
        this.secondEditText = ((EditText) (bindings[3]));
        this.secondEditText.setTag(null);
        this.sendCodeButton = ((Button) (bindings[4]));
        this.sendCodeButton.setTag(null);
        this.thirdEditText = ((EditText) (bindings[5]));
        this.thirdEditText.setTag(null);
        this.fourthEditText = ((EditText) (bindings[6]));
        this.fourthEditText.setTag(null);
        this.toolbar = ((Toolbar) (bindings[1]));
        this.toolbar.setTag(null);
        // Attaches this binding to the root view.
        setRootTag(root);
        // Sets 0x40, so the first executeBindings fills every view and attaches all four text
        // watchers.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x40 alone passes every mask in executeBindings, so other
            // bits would add nothing.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit waits for executeBindings, which resets the field to 0.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 7 is the only one this layout takes. A value of another type throws
        // ClassCastException, and any other id returns false without changing state.
        if (7 == variableId) {
            setViewModel((LoginViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The field is set before the lock. Bit 0x20 is in every mask except the watcher one, so a new
     * model re-reads all five fields, moves the slot registrations and rebuilds the click
     * listener, but it does not reattach the watchers.
     */
    public void setViewModel(@Nullable LoginViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // The base class calls this when an observable registered in a slot changes, and a true
        // result asks for a rebind. The slot numbers match the updateRegistration calls in
        // executeBindings.
        switch (localFieldId) {
            case 0:
                return onChangeFirstField((android.databinding.ObservableField<String>) observable, fieldId);
            case 1:
                return onChangeSecondField((android.databinding.ObservableField<String>) observable, fieldId);
            case 2:
                return onChangeThirdField((android.databinding.ObservableField<String>) observable, fieldId);
            case 3:
                return onChangeFourthField((android.databinding.ObservableField<String>) observable, fieldId);
            case 4:
                return onChangeFifthField((android.databinding.ObservableField<String>) observable, fieldId);
        }
        // An unknown slot changes nothing.
        return false;
    }

    private boolean onChangeFirstField(android.databinding.ObservableField<String> FirstField, int fieldId) {
        // Only field id 0, which ObservableField.set notifies with, marks the bit; other ids
        // return false.
        if (fieldId == 0) {
            synchronized (this) {
                // Slot 0 is registered to viewModel.password.
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSecondField(android.databinding.ObservableField<String> SecondField, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Slot 1 is registered to viewModel.title.
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeThirdField(android.databinding.ObservableField<String> ThirdField, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Slot 2 is registered to viewModel.confirmPassword.
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFourthField(android.databinding.ObservableField<String> FourthField, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Slot 3 holds viewModel.mobile, so this bit refreshes firstEditText.
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFifthField(android.databinding.ObservableField<String> FifthField, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Slot 4 is registered to viewModel.smsCode.
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Worked example: typing in thirdEditText sets password, and slot 0 marks 0x1. Here 0x1 & 0x61
     * is nonzero, while 0x1 masked with 0x62, 0x64, 0x60, 0x68 or 0x70 is zero. So only password
     * is re-read, and only thirdEditText's setText runs.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the bits under the lock means bits set while views update stay
            // in the field for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel.password
        android.databinding.ObservableField<String> viewModelPassword = null;
        String viewModelPasswordGet = null;
        // viewModel.title
        android.databinding.ObservableField<String> viewModelTitle = null;
        // localize variables for thread safety
        // viewModel
        LoginViewModel viewModel = this.viewModel;
        String viewModelTitleGet = null;
        // viewModel.confirmPassword
        android.databinding.ObservableField<String> viewModelConfirmPassword = null;
        ForgetClickHandler viewModelClickVerifyAndroidViewViewOnClickListener = null;
        // viewModel.mobile
        android.databinding.ObservableField<String> viewModelMobile = null;
        String viewModelConfirmPasswordGet = null;
        String viewModelMobileGet = null;
        // viewModel.smsCode
        android.databinding.ObservableField<String> viewModelSmsCode = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull_1 = false;
        String viewModelSmsCodeGet = null;

        // Each inner block uses the same mask as its view update below, so a view gets null only
        // when the model or its field is null.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is password, viewModel or full. For example, flags 0x20 pass this and every
            // other field mask.
            if (((dirtyFlags & 0x61L) != 0)) {

                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
                // Points slot 0 at whichever password field is current, possibly null, so a new
                // model moves the listener to the new field.
                updateRegistration(0, viewModelPassword);


                if (viewModelPassword != null) {
                    // read viewModel.password.get()
                    viewModelPasswordGet = viewModelPassword.get();
                }
            }
            if (((dirtyFlags & 0x62L) != 0)) {

                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
                updateRegistration(1, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.title.get()
                    viewModelTitleGet = viewModelTitle.get();
                }
            }
            if (((dirtyFlags & 0x64L) != 0)) {

                if (viewModel != null) {
                    // read viewModel.confirmPassword
                    viewModelConfirmPassword = viewModel.getConfirmPassword();
                }
                updateRegistration(2, viewModelConfirmPassword);


                if (viewModelConfirmPassword != null) {
                    // read viewModel.confirmPassword.get()
                    viewModelConfirmPasswordGet = viewModelConfirmPassword.get();
                }
            }
            // The click listener depends only on the model, so it is rebuilt only for 0x20 or
            // 0x40. With a null model the listener stays null and sendCodeButton is left without
            // one.
            if (((dirtyFlags & 0x60L) != 0)) {

                // read viewModel != null
                viewModelJavaLangObjectNull_1 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull_1) {

                    // One handler is created lazily and reused; later passes only swap its model.
                    if(clickHandler==null){
                        clickHandler = new ForgetClickHandler();
                    }
                    // The null-model branch of withViewModel is not reached here because of the
                    // check above.
                    viewModelClickVerifyAndroidViewViewOnClickListener = clickHandler.withViewModel(viewModel);
                }
            }
            if (((dirtyFlags & 0x68L) != 0)) {

                if (viewModel != null) {
                    // read viewModel.mobile
                    viewModelMobile = viewModel.getMobile();
                }
                updateRegistration(3, viewModelMobile);


                if (viewModelMobile != null) {
                    // read viewModel.mobile.get()
                    viewModelMobileGet = viewModelMobile.get();
                }
            }
            if (((dirtyFlags & 0x70L) != 0)) {

                if (viewModel != null) {
                    // read viewModel.smsCode
                    viewModelSmsCode = viewModel.getSmsCode();
                }
                updateRegistration(4, viewModelSmsCode);


                if (viewModelSmsCode != null) {
                    // read viewModel.smsCode.get()
                    viewModelSmsCodeGet = viewModelSmsCode.get();
                }
            }
        }
        // Mobile goes into firstEditText whenever 0x8, 0x20 or 0x40 is set.
        if ((dirtyFlags & 0x68L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.firstEditText, viewModelMobileGet);
        }
        // Only a full rebind attaches the watchers, so after the constructor's invalidateAll they
        // stay attached for the life of the binding.
        if ((dirtyFlags & 0x40L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstEditText, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, firstTextWatcher);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.secondEditText, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, secondTextWatcher);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.thirdEditText, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, thirdTextWatcher);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.fourthEditText, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, fourthTextWatcher);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.secondEditText, viewModelSmsCodeGet);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            // With a null model the listener is null, which removes any earlier handler from
            // sendCodeButton.
            this.sendCodeButton.setOnClickListener(viewModelClickVerifyAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.thirdEditText, viewModelPasswordGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.fourthEditText, viewModelConfirmPasswordGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.toolbar.setTitle(viewModelTitleGet);
        }
    }

    /**
     * Accepts only a root whose tag equals the layout marker string. Any other tag, including
     * null, throws a RuntimeException that names the tag.
     */
    @NonNull
    public static ActivityForgetBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent component) {
        if (!"layout/activity_forget_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityForgetBinding(component, view);
    }

    //listener class
    public static class ForgetClickHandler implements android.view.View.OnClickListener {
        /**
         * Set by withViewModel on each model-dependent pass.
         */
        private LoginViewModel viewModel;

        /**
         * Stores the model and returns this for chaining, or null when the model is null, so the
         * caller ends up setting a null listener.
         */
        public ForgetClickHandler withViewModel(LoginViewModel vieWModel) {
            this.viewModel = vieWModel;
            return (vieWModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Passes the clicked view to the model's sendVerifyCode.
            this.viewModel.sendVerifyCode(view);
        }
    }
}
