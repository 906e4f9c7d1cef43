package com.elvador.sequence.binding;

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
 * and radio clicks arrive through the numbered callback method a(int, View).
 */
public class ActivityInfoEditBinding extends android.databinding.o implements android.databinding.b.a.a_2.a_3 {

    @Nullable
    private static final android.databinding.o.b_2 sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps the views that have ids but no binding expression to their slots in the bindings
        // array. Slots 8 to 10 are kept clear of the bound views in slots 0 to 7.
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
    @Nullable
    private final View.OnClickListener mMaleClickListener;
    @Nullable
    private final View.OnClickListener mFemaleClickListener;
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final RadioButton maleRadio;
    @NonNull
    private final RadioButton femaleRadio;
    @NonNull
    private final EditText nicknameEdit;
    @NonNull
    private final EditText signatureEdit;
    @NonNull
    private final EditText phoneEdit;
    @NonNull
    public final EditText emailEdit;
    @NonNull
    public final Toolbar toolbar;
    @Nullable
    private UserInfoViewModel mViewModel;
    /**
     * Two-way write-back from nicknameEdit. It writes into viewModel.getEmail(), which pairs with
     * b(), where email feeds nicknameEdit. Both sides have to change together.
     */
    private android.databinding.g mNicknameWatcher = new android.databinding.g() {
        @Override
        public void a() {
            String s = android.databinding.a.c_2.a(nicknameEdit);

            // The field is read once into a local so a concurrent setViewModel cannot swap it
            // between the null check and the write.
            UserInfoViewModel viewModel = mViewModel;
            if (viewModel != null){
                android.databinding.j<String> nick = viewModel.getEmail();
                if (null != nick) nick.set(s);
            }
        }
    };

    /**
     * Writes signatureEdit text into viewModel.getPhone(), mirroring b(), where phone feeds
     * signatureEdit.
     */
    private android.databinding.g mSignatureWatcher = new android.databinding.g() {
        @Override
        public void a() {
            String s = android.databinding.a.c_2.a(signatureEdit);

            UserInfoViewModel viewModel = mViewModel;
            if (viewModel != null){
                android.databinding.j<String> nick = viewModel.getPhone();
                if (null != nick) nick.set(s);
            }
        }
    };

    /**
     * Writes phoneEdit text into viewModel.getResume(), mirroring b(), where resume feeds
     * phoneEdit.
     */
    private android.databinding.g mPhoneWatcher = new android.databinding.g() {
        @Override
        public void a() {
            String s = android.databinding.a.c_2.a(phoneEdit);

            UserInfoViewModel viewModel = mViewModel;
            if (viewModel != null){
                android.databinding.j<String> nick = viewModel.getResume();
                if (null != nick) nick.set(s);
            }
        }
    };

    /**
     * Writes emailEdit text into viewModel.getNick(), mirroring b(), where nick feeds emailEdit.
     */
    private android.databinding.g mEmailWatcher = new android.databinding.g() {
        @Override
        public void a() {
            String s = android.databinding.a.c_2.a(emailEdit);

            UserInfoViewModel viewModel = mViewModel;
            if (viewModel != null){
                android.databinding.j<String> nick = viewModel.getNick();
                if (null != nick) nick.set(s);
            }
        }
    };
    /**
     * Starts with all bits set, so the state is dirty from construction until the first b() pass
     * clears it.
     */
    private long mDirtyFlags = -1L;

    public ActivityInfoEditBinding(@NonNull android.databinding.d bindingComponent, @NonNull View root) {
        // The 6 reserves six observed-field slots, numbered 0 to 5 in the field-change switch and
        // in the a(n, field) calls in b().
        super(bindingComponent, root, 6);
        // The 11 has to equal the highest slot index plus one: bound views use slots 0 to 7 and
        // id-only views use 8 to 10.
        Object[] bindings = a(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.appbar =  (AppBarLayout) bindings[8];
        this.button =  (Button) bindings[10];
        this.avatar =  (ImageView) bindings[1];
        this.avatar.setTag(null);
        this.container =  (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.maleRadio =  (RadioButton) bindings[3];
        this.maleRadio.setTag(null);
        this.femaleRadio =  (RadioButton) bindings[4];
        this.femaleRadio.setTag(null);
        this.nicknameEdit =  (EditText) bindings[5];
        this.nicknameEdit.setTag(null);
        this.signatureEdit =  (EditText) bindings[6];
        this.signatureEdit.setTag(null);
        this.phoneEdit =  (EditText) bindings[7];
        this.phoneEdit.setTag(null);
        this.emailEdit =  (EditText) bindings[2];
        this.emailEdit.setTag(null);
        this.toolbar =  (Toolbar) bindings[9];
        a(root);
        // Callback ids 2 and 1 are the switch cases in a(int, View): id 1 sets gender 0 and id 2
        // sets gender 1. Note which listener goes to which button in b().
        this.mMaleClickListener = new android.databinding.b.a.a_2(this, 2);
        this.mFemaleClickListener = new android.databinding.b.a.a_2(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the "everything" bit. Every branch mask in b() includes it (0xc1, 0xc2,
                // and so on), so a full invalidate rebinds every view and also attaches the
                // listeners and watchers.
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
    public boolean a(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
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
            // 0x40 marks a view-model change. It is part of every per-field mask, so swapping the
            // model re-reads all six fields and moves the observer registrations.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.e();
    }

    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMale((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelNickname((android.databinding.j<String>) object, fieldId);
            case 2 :
                return onChangeViewModelSignature((android.databinding.j<String>) object, fieldId);
            case 3 :
                return onChangeViewModelPhone((android.databinding.j<String>) object, fieldId);
            case 4 :
                return onChangeViewModelEmail((android.databinding.j<String>) object, fieldId);
            case 5 :
                return onChangeViewModelBirthday((android.databinding.j<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMale(ObservableBoolean ViewModelMale, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNickname(android.databinding.j<String> ViewModelNickname, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSignature(android.databinding.j<String> ViewModelSignature, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhone(android.databinding.j<String> ViewModelPhone, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmail(android.databinding.j<String> ViewModelEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBirthday(android.databinding.j<String> ViewModelBirthday, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void b() {
        long dirtyFlags = 0;
        String viewModelPhoneGet = null;
        String viewModelFaceGet = null;
        String viewModelResumeGet = null;
        String viewModelNickGet = null;
        String viewModelEmailGet = null;
        android.databinding.j<String> viewModelEmail = null;
        android.databinding.j<String> viewModelResume = null;
        ObservableBoolean viewModelMale = null;
        android.databinding.j<String> viewModelFace = null;
        android.databinding.j<String> viewModelPhone = null;
        android.databinding.j<String> viewModelNick = null;
        boolean viewModelMaleGet = false;
        boolean viewModelMaleGetJavaLangBooleanFalse = false;
        synchronized(this) {
            // Takes and clears the flags under the lock. Changes that arrive during the rest of
            // the pass set new bits and schedule another pass, so nothing is lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserInfoViewModel viewModel = mViewModel;

        // 0xff covers the six field bits (0x1 to 0x20), the model bit 0x40 and the full bit 0x80.
        if ((dirtyFlags & 0xffL) != 0) {


            if ((dirtyFlags & 0xc1L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.male
                        viewModelMale = viewModel.getMale();
                    }
                    // Registers viewModelMale in slot 0, or unregisters the slot when the value is
                    // null, so later changes set bit 0x1. Each of the slots that follow works the
                    // same way.
                    a(0, viewModelMale);


                    // With a null model or a null field, male stays false, so femaleRadio ends up
                    // checked.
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
                    a(1, viewModelResume);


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
                    a(2, viewModelFace);


                    if (viewModelFace != null) {
                        // read viewModel.face.get()
                        viewModelFaceGet = viewModelFace.get();
                    }
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phone
                        viewModelPhone = viewModel.getPhone();
                    }
                    a(3, viewModelPhone);


                    if (viewModelPhone != null) {
                        // read viewModel.phone.get()
                        viewModelPhoneGet = viewModelPhone.get();
                    }
            }
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.email
                        viewModelEmail = viewModel.getEmail();
                    }
                    a(4, viewModelEmail);


                    if (viewModelEmail != null) {
                        // read viewModel.email.get()
                        viewModelEmailGet = viewModelEmail.get();
                    }
            }
            if ((dirtyFlags & 0xe0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nick
                        viewModelNick = viewModel.getNick();
                    }
                    a(5, viewModelNick);


                    if (viewModelNick != null) {
                        // read viewModel.nick.get()
                        viewModelNickGet = viewModelNick.get();
                    }
            }
        }

        if ((dirtyFlags & 0xc4L) != 0) {

            // A null face URL is still passed on. The ico_face drawable is supplied as the
            // fallback image.
            ImageLoader.loadImage(this.avatar, viewModelFaceGet, (Drawable) null, b(this.avatar, R.drawable.ico_face), true, false, false);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            android.databinding.a.a_2.a(this.maleRadio, viewModelMaleGet);
            android.databinding.a.a_2.a(this.femaleRadio, viewModelMaleGetJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0x80L) != 0) {

            // Listeners and watchers are attached only on a full invalidate (0x80), since they do
            // not depend on the data. maleRadio gets callback 1 (gender 0), femaleRadio gets
            // callback 2 (gender 1).
            this.maleRadio.setOnClickListener(mFemaleClickListener);
            this.femaleRadio.setOnClickListener(mMaleClickListener);
            android.databinding.a.c_2.a(this.nicknameEdit, (android.databinding.a.c_2.b_2)null, (android.databinding.a.c_2.c_3)null, (android.databinding.a.c_2.a_2)null, mNicknameWatcher);
            android.databinding.a.c_2.a(this.signatureEdit, (android.databinding.a.c_2.b_2)null, (android.databinding.a.c_2.c_3)null, (android.databinding.a.c_2.a_2)null, mSignatureWatcher);
            android.databinding.a.c_2.a(this.phoneEdit, (android.databinding.a.c_2.b_2)null, (android.databinding.a.c_2.c_3)null, (android.databinding.a.c_2.a_2)null, mPhoneWatcher);
            android.databinding.a.c_2.a(this.emailEdit, (android.databinding.a.c_2.b_2)null, (android.databinding.a.c_2.c_3)null, (android.databinding.a.c_2.a_2)null, mEmailWatcher);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            // Each text setter runs only when its field bit, 0x40 or 0x80 is set. This keeps edits
            // that arrive through the watchers from being rewritten on unrelated changes.
            android.databinding.a.c_2.a(this.nicknameEdit, viewModelEmailGet);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            android.databinding.a.c_2.a(this.signatureEdit, viewModelPhoneGet);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            android.databinding.a.c_2.a(this.phoneEdit, viewModelResumeGet);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            android.databinding.a.c_2.a(this.emailEdit, viewModelNickGet);
        }
    }

    // click callbacks of the two gender radio buttons
    @Override
    public final void a(int _internalCallbackNumber, View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        UserInfoViewModel viewModel = mViewModel;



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
    public static ActivityInfoEditBinding bind(@NonNull View view, @Nullable android.databinding.d bindingComponent) {
        // The root tag has to match this layout's generated tag, otherwise the view is rejected
        // with a RuntimeException.
        if (!"layout/activity_info_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityInfoEditBinding(bindingComponent, view);
    }
}
