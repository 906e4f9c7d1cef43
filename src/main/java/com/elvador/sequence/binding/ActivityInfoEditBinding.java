/*
 * Keeps an edit-profile screen and a UserInfoViewModel in step in both directions. A change to one
 * of the view model's observable fields arrives in onFieldChange(), which sets that field's bit in
 * mDirtyFlags. executeBindings() then takes and clears those flags under the lock, re-reads only
 * the fields whose bit is set (or the view-model or full-refresh bit), and pushes them into the
 * avatar, the two radio buttons and the four text fields. Typed text goes back through the four
 * InverseBindingListener fields, and radio clicks go through the callback listeners to
 * setGender(). The view model may be null: every read and write-back checks it first, and a null
 * model leaves null text and checks femaleRadio.
 */
package com.elvador.sequence.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.ObservableBoolean;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.user.UserInfoViewModel;
import com.elvador.sequence.util.ImageLoader;

/**
 * Binds an eleven-view layout to a UserInfoViewModel. Edits flow back through the text watchers,
 * and radio clicks arrive through the numbered callback method _internalCallbackOnClick(int, View).
 */
public class ActivityInfoEditBinding extends ViewDataBinding implements com.elvador.sequence.generated.callback.OnClickListener.Listener {

    /**
     * This layout has no included layouts, so mapBindings() gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that carry no binding expression to their slots in the mapBindings()
     * array; slots 8 to 10 come after the bound views at 0 to 7.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.button, 10);
    }

    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final Button button;
    @NonNull
    public final ImageView avatar;
    /**
     * Built once in the constructor, and attached to femaleRadio only in a full-refresh pass (bit
     * 0x80) of executeBindings().
     */
    @Nullable
    private final View.OnClickListener mFemaleClickListener;
    @Nullable
    private final View.OnClickListener mMaleClickListener;
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final RadioButton maleRadio;
    @NonNull
    private final RadioButton femaleRadio;
    @NonNull
    private final EditText nameEdit;
    @NonNull
    private final EditText emailEdit;
    @NonNull
    private final EditText resumeEdit;
    @NonNull
    public final EditText nickEdit;
    @NonNull
    public final Toolbar toolbar;
    /**
     * The four watchers, the click callback and executeBindings() each read this at the time they
     * run, so replacing it through setViewModel() also changes where later edits and clicks go.
     */
    @Nullable
    private UserInfoViewModel mViewModel;
    /**
     * Two-way write-back from nameEdit. It writes into viewModel.getName(), which pairs with
     * executeBindings(), where name feeds nameEdit. Both sides have to change together.
     */
    private InverseBindingListener mNameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs after the user changes nameEdit; if the view model or its name field is null,
            // the edit is dropped rather than stored.
            String s = TextViewBindingAdapter.getTextString(nameEdit);

            UserInfoViewModel viewModel = mViewModel;
            if (viewModel != null){
                ObservableField<String> name = viewModel.getName();
                // Once slot 4 is registered, setting the field comes back as onFieldChange(4,
                // ...), which marks bit 0x10 so that the next pass writes the name back into
                // nameEdit.
                if (null != name) name.set(s);
            }
        }
    };

    /**
     * Writes emailEdit text into viewModel.getEmail(), mirroring executeBindings(), where email feeds
     * emailEdit.
     */
    private InverseBindingListener mEmailWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String s = TextViewBindingAdapter.getTextString(emailEdit);

            UserInfoViewModel viewModel = mViewModel;
            if (viewModel != null){
                ObservableField<String> email = viewModel.getEmail();
                // Leads through onFieldChange(3, ...) to bit 0x8 and a rebind of emailEdit.
                if (null != email) email.set(s);
            }
        }
    };

    /**
     * Writes resumeEdit text into viewModel.getResume(), mirroring executeBindings(), where resume feeds
     * resumeEdit.
     */
    private InverseBindingListener mResumeWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String s = TextViewBindingAdapter.getTextString(resumeEdit);

            UserInfoViewModel viewModel = mViewModel;
            if (viewModel != null){
                ObservableField<String> resume = viewModel.getResume();
                // Leads through onFieldChange(1, ...) to bit 0x2 and a rebind of resumeEdit.
                if (null != resume) resume.set(s);
            }
        }
    };

    /**
     * Writes nickEdit text into viewModel.getNick(), mirroring executeBindings(), where nick feeds nickEdit.
     */
    private InverseBindingListener mNickWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String s = TextViewBindingAdapter.getTextString(nickEdit);

            UserInfoViewModel viewModel = mViewModel;
            if (viewModel != null){
                ObservableField<String> nick = viewModel.getNick();
                // Leads through onFieldChange(5, ...) to bit 0x20 and a rebind of nickEdit.
                if (null != nick) nick.set(s);
            }
        }
    };
    /**
     * Starts with all bits set, so the state is dirty from construction until the first executeBindings() pass
     * clears it.
     */
    private long mDirtyFlags = -1L;

    /**
     * Expects the inflated root of this layout; bind() checks the root's tag before calling this.
     */
    public ActivityInfoEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 reserves six observed-field slots, numbered 0 to 5 in the field-change switch and
        // in the updateRegistration(n, field) calls in executeBindings().
        super(bindingComponent, root, 6);
        // Collects the 11 views of the layout into one array indexed by slot: slots 0 to 7 hold
        // the views with bindings, and 8 to 10 hold the views listed in sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.appbar =  (AppBarLayout) bindings[8];
        this.button =  (Button) bindings[10];
        this.avatar =  (ImageView) bindings[1];
        // Clears the binding tag that mapBindings() used to find this view; the views found by id
        // (appbar, toolbar, button) keep their tags.
        this.avatar.setTag(null);
        this.container =  (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.maleRadio =  (RadioButton) bindings[3];
        this.maleRadio.setTag(null);
        this.femaleRadio =  (RadioButton) bindings[4];
        this.femaleRadio.setTag(null);
        this.nameEdit =  (EditText) bindings[5];
        this.nameEdit.setTag(null);
        this.emailEdit =  (EditText) bindings[6];
        this.emailEdit.setTag(null);
        this.resumeEdit =  (EditText) bindings[7];
        this.resumeEdit.setTag(null);
        this.nickEdit =  (EditText) bindings[2];
        this.nickEdit.setTag(null);
        this.toolbar =  (Toolbar) bindings[9];
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Callback ids 2 and 1 are the switch cases in _internalCallbackOnClick(int, View): id 1 sets gender 0 and id 2
        // sets gender 1.
        this.mFemaleClickListener = new com.elvador.sequence.generated.callback.OnClickListener(this, 2);
        this.mMaleClickListener = new com.elvador.sequence.generated.callback.OnClickListener(this, 1);
        // Replaces the initial -1 with just the full-refresh bit and schedules the first
        // executeBindings() pass.
        invalidateAll();
    }

    /**
     * Uses assignment rather than OR, so any pending per-field bits are dropped; bit 0x80 alone
     * already makes every section run.
     */
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the "everything" bit. Every branch mask in executeBindings() includes it (0xc1, 0xc2,
                // and so on), so a full invalidate rebinds every view and also attaches the
                // listeners and watchers.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until a pass runs, and true again after any field change or
            // setViewModel() call; the lock is needed because change notifications also write
            // these flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the id of the viewModel variable, the same id passed to notifyPropertyChanged() in
        // setViewModel(); any other id changes nothing and returns false.
        if (7 == variableId) {
            setViewModel((UserInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable UserInfoViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x40 is in every section mask, so a new view model re-reads and re-registers all
            // six fields; the listeners and watchers are not re-attached because they need 0x80.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        // Schedules executeBindings() rather than running it now, so several changes made before
        // the rebind are applied in one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration() in executeBindings(): 0 male, 1
        // resume, 2 face, 3 email, 4 name, 5 nick. Returning true asks the base class for a
        // rebind; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMale((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelResume((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeViewModelFace((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModelEmail((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeViewModelName((ObservableField<String>) object, fieldId);
            case 5 :
                return onChangeViewModelNick((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMale(ObservableBoolean ViewModelMale, int fieldId) {
        // Only fieldId 0, a change of the whole observable, marks a bit; any other id returns
        // false and leaves the flags alone. The five handlers below follow the same rule.
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 triggers the 0xc1 sections: male is re-read and both radio buttons
                    // are re-checked.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelResume(ObservableField<String> ViewModelResume, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 triggers only the 0xc2 sections, which rebind resumeEdit.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFace(ObservableField<String> ViewModelFace, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4 reloads the avatar image through the 0xc4 sections.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmail(ObservableField<String> ViewModelEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelName(ObservableField<String> ViewModelName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNick(ObservableField<String> ViewModelNick, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * A section runs when its own bit, the view-model bit 0x40 or the full bit 0x80 is set.
     * Example: a name change alone leaves 0x10, which meets 0xd0 but none of 0xc1, 0xc2, 0xc4,
     * 0xc8 or 0xe0, so only nameEdit is updated.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String viewModelEmailGet = null;
        String viewModelFaceGet = null;
        String viewModelResumeGet = null;
        String viewModelNickGet = null;
        String viewModelNameGet = null;
        ObservableField<String> viewModelName = null;
        ObservableField<String> viewModelResume = null;
        ObservableBoolean viewModelMale = null;
        ObservableField<String> viewModelFace = null;
        ObservableField<String> viewModelEmail = null;
        ObservableField<String> viewModelNick = null;
        boolean viewModelMaleGet = false;
        boolean viewModelMaleGetJavaLangBooleanFalse = false;
        synchronized(this) {
            // Reading and clearing the flags in one locked step means a change that arrives during
            // this pass sets a fresh bit and causes another pass, rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every section of this pass sees the same view model.
        UserInfoViewModel viewModel = mViewModel;

        // 0xff covers all eight bits; when none are set, nothing is read.
        if ((dirtyFlags & 0xffL) != 0) {


            if ((dirtyFlags & 0xc1L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.male
                        viewModelMale = viewModel.getMale();
                    }
                    // Points slot 0 at the current male field, so that its later changes arrive as
                    // onFieldChange(0, ...).
                    updateRegistration(0, viewModelMale);


                    // With no view model or no male field, male stays false, so the section below
                    // unchecks maleRadio and checks femaleRadio.
                    if (viewModelMale != null) {
                        // read viewModel.male.get()
                        viewModelMaleGet = viewModelMale.get();
                    }


                    // read !viewModel.male.get()
                    viewModelMaleGetJavaLangBooleanFalse = !viewModelMaleGet;
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.resume
                        viewModelResume = viewModel.getResume();
                    }
                    updateRegistration(1, viewModelResume);


                    if (viewModelResume != null) {
                        // read viewModel.resume.get()
                        viewModelResumeGet = viewModelResume.get();
                    }
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.face
                        viewModelFace = viewModel.getFace();
                    }
                    updateRegistration(2, viewModelFace);


                    if (viewModelFace != null) {
                        // read viewModel.face.get()
                        viewModelFaceGet = viewModelFace.get();
                    }
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.email
                        viewModelEmail = viewModel.getEmail();
                    }
                    updateRegistration(3, viewModelEmail);


                    if (viewModelEmail != null) {
                        // read viewModel.email.get()
                        viewModelEmailGet = viewModelEmail.get();
                    }
            }
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.name
                        viewModelName = viewModel.getName();
                    }
                    updateRegistration(4, viewModelName);


                    if (viewModelName != null) {
                        // read viewModel.name.get()
                        viewModelNameGet = viewModelName.get();
                    }
            }
            if ((dirtyFlags & 0xe0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nick
                        viewModelNick = viewModel.getNick();
                    }
                    updateRegistration(5, viewModelNick);


                    if (viewModelNick != null) {
                        // read viewModel.nick.get()
                        viewModelNickGet = viewModelNick.get();
                    }
            }
        }

        if ((dirtyFlags & 0xc4L) != 0) {

            // Runs for bits 0x4, 0x40 or 0x80 and loads the face string, which may be null, into
            // avatar, with ico_face from resources as one of the drawable arguments.
            ImageLoader.loadImage(this.avatar, viewModelFaceGet, (Drawable) null, getDrawableFromResource(this.avatar, R.drawable.ico_face), true, false, false);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The two radios always receive opposite checked states, so after this section exactly
            // one of them is checked.
            CompoundButtonBindingAdapter.setChecked(this.maleRadio, viewModelMaleGet);
            CompoundButtonBindingAdapter.setChecked(this.femaleRadio, viewModelMaleGetJavaLangBooleanFalse);
        }
        // Only a full refresh attaches these, that is after construction or invalidateAll();
        // setViewModel() alone does not re-attach them, and the watchers read mViewModel at event
        // time anyway.
        if ((dirtyFlags & 0x80L) != 0) {

            this.maleRadio.setOnClickListener(mMaleClickListener);
            this.femaleRadio.setOnClickListener(mFemaleClickListener);
            // The inverse listener is the only non-null hook, so text changes reach the view model
            // through mNameWatcher alone.
            TextViewBindingAdapter.setTextWatcher(this.nameEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mNameWatcher);
            TextViewBindingAdapter.setTextWatcher(this.emailEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mEmailWatcher);
            TextViewBindingAdapter.setTextWatcher(this.resumeEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mResumeWatcher);
            TextViewBindingAdapter.setTextWatcher(this.nickEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mNickWatcher);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            // Passes null text when there is no view model or no name field.
            TextViewBindingAdapter.setText(this.nameEdit, viewModelNameGet);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            TextViewBindingAdapter.setText(this.emailEdit, viewModelEmailGet);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            TextViewBindingAdapter.setText(this.resumeEdit, viewModelResumeGet);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            TextViewBindingAdapter.setText(this.nickEdit, viewModelNickGet);
        }
    }

    // click callbacks of the two gender radio buttons
    @Override
    public final void _internalCallbackOnClick(int _internalCallbackNumber, View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        UserInfoViewModel viewModel = mViewModel;



        // Number 1 belongs to mMaleClickListener on maleRadio and 2 to mFemaleClickListener on
        // femaleRadio; other numbers do nothing, and with a null view model a click does nothing.
        switch(_internalCallbackNumber) {
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull) {



                    viewModel.setGender(0);
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull) {



                    viewModel.setGender(1);
                }
                break;
            }
        }
    }
    @NonNull
    public static ActivityInfoEditBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root not inflated from this layout; a null tag also fails, since equals() is
        // called on the literal.
        if (!"layout/activity_info_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityInfoEditBinding(bindingComponent, view);
    }
}
