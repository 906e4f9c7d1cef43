/*
 * Binds a User to a profile screen: an avatar ImageView, a name TextView and a points TextView
 * inside a ScrollView, plus eight LinearLayouts exposed as public fields for callers. Four
 * observables of the user feed the views: avatar, name, logged-in flag and points; a change to any
 * of them sets its bit in dirtyFlags through onFieldChange, while setViewModel and invalidateAll
 * set 0x10 and 0x20. executeBindings snapshots and clears those bits, re-reads only the affected
 * observables and updates the matching views. The logged-in flag controls the visibility of both
 * text views together.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableDouble;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.base.User;
import com.elvador.sequence.util.ImageLoader;

public class FragmentCentreBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // Maps each layout id to its slot in the bindings array, so mapBindings finds these views
        // by id rather than by binding tag; slots 4 to 11 follow the root and the three tagged
        // views.
        viewsWithIds.put(R.id.info, 4);
        viewsWithIds.put(R.id.works, 5);
        viewsWithIds.put(R.id.message, 6);
        viewsWithIds.put(R.id.charts, 7);
        viewsWithIds.put(R.id.help, 8);
        viewsWithIds.put(R.id.explain, 9);
        viewsWithIds.put(R.id.integral, 10);
        viewsWithIds.put(R.id.setting, 11);
    }
    @NonNull
    private final android.widget.ScrollView rootScroll;
    @NonNull
    public final LinearLayout charts;
    @NonNull
    public final LinearLayout explain;
    @NonNull
    public final LinearLayout help;
    @NonNull
    public final LinearLayout info;
    @NonNull
    public final LinearLayout integral;
    @NonNull
    private final android.widget.ImageView avatar;
    @NonNull
    private final TextView nameText;
    @NonNull
    private final TextView pointsText;
    @NonNull
    public final LinearLayout message;
    @NonNull
    public final LinearLayout setting;
    @NonNull
    public final LinearLayout works;
    @Nullable
    private User viewModel;
    /**
     * All bits set until the constructor's invalidateAll replaces them with 0x20.
     */
    private long dirtyFlags = -1;

    public FragmentCentreBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four observable slots, 0 to 3, while mapBindings scans for twelve views.
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, includes, viewsWithIds);

        // Id-mapped views keep their tags; only the root, avatar and two text views have their
        // tags cleared.
        this.charts = (LinearLayout) bindings[7];
        this.explain = (LinearLayout) bindings[9];
        this.help = (LinearLayout) bindings[8];
        this.info = (LinearLayout) bindings[4];
        this.integral = (LinearLayout) bindings[10];
        this.rootScroll = (android.widget.ScrollView) bindings[0];
        this.rootScroll.setTag(null);
        this.avatar = (android.widget.ImageView) bindings[1];
        this.avatar.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.pointsText = (TextView) bindings[3];
        this.pointsText.setTag(null);
        this.message = (LinearLayout) bindings[6];
        this.setting = (LinearLayout) bindings[11];
        this.works = (LinearLayout) bindings[5];

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {

        synchronized (this) {
            // 0x20 is part of every section mask, so this one bit refreshes all four bound views.
            dirtyFlags = 0x20L;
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
        // Only id 12 maps to the user model; other ids return false without side effects.
        if (12 == variableId) {
            setViewModel((User) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable User ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x10 is in every section mask, so a new user re-reads all four observables and
            // re-registers each slot on them.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots: 0 avatar, 1 name, 2 logged-in flag, 3 points, matching the updateRegistration
        // calls in executeBindings.
        switch (localFieldId) {
            case 0:
                return onChangeModelAvatar((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeModelName((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeModelFlag((ObservableBoolean) object, fieldId);
            case 3:
                return onChangeModelPoints((ObservableDouble) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelAvatar(ObservableField<String> ModelAvatar, int fieldId) {
        // Only the whole-object notification, fieldId 0, marks the avatar dirty; other ids return
        // false.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelName(ObservableField<String> ModelName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelFlag(ObservableBoolean ModelFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPoints(ObservableDouble ModelPoints, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so changes arriving during this pass set new bits and
        // trigger another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final User viewModel = this.viewModel;
        java.lang.String modelAvatarGet = null;
        java.lang.String modelNameGet = null;

        int modelFlagViewVISIBLEViewINVISIBLE = 0;
        java.lang.String moxelPointsConcatPoint = null;
        // 0x3f is the union of all six input bits; e.g. the avatar block runs for 0x31 = 0x20 |
        // 0x10 | 0x1.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                    final ObservableField<String> modelAvatar = viewModel != null ? viewModel.getAvatar() : null;
                    updateRegistration(0, modelAvatar);
                    if (modelAvatar != null) {
                        modelAvatarGet = modelAvatar.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                    final ObservableField<String> modelName = viewModel != null ? viewModel.getName() : null;
                    updateRegistration(1, modelName);
                    if (modelName != null) {
                        modelNameGet = modelName.get();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                    // getLoggedInObservable is held in slot 2; a null model or observable reads as
                    // false.
                    final ObservableBoolean modelFlag = viewModel != null ? viewModel.getLoggedInObservable() : null;
                    updateRegistration(2, modelFlag);
                    final boolean modelFlagGet = modelFlag != null ? modelFlag.get() : false;
                    if ((dirtyFlags & 0x34L) != 0) {
                        if (modelFlagGet) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }

                    // INVISIBLE rather than GONE, so the name and points lines keep their space
                    // when logged out.
                    modelFlagViewVISIBLEViewINVISIBLE = modelFlagGet ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x38L) != 0) {
                    final ObservableDouble modelPoints = viewModel != null ? viewModel.getPoints() : null;
                    updateRegistration(3, modelPoints);
                    // Missing points read as 0.0; the double is appended as Java prints it, so 12
                    // points shows as the prefix plus "12.0".
                    final double modelPointsGet = modelPoints != null ? modelPoints.get() : 0.0;

                    moxelPointsConcatPoint = "拥有积分: " + modelPointsGet;
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Passes the avatar string, a null drawable and the ico_face drawable from resources
            // to ImageLoader.loadImage; it runs whenever the avatar, model or full-invalidate bit
            // is set, even when the string is null.
            ImageLoader.loadImage(this.avatar, modelAvatarGet, (Drawable) null, getDrawableFromResource(this.avatar, R.drawable.ico_face), true, false, false);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            TextViewBindingAdapter.setText(this.nameText, modelNameGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            // Both text views share one visibility value, written only when the flag, model or
            // full-invalidate bit is set.
            this.nameText.setVisibility(modelFlagViewVISIBLEViewINVISIBLE);
            this.pointsText.setVisibility(modelFlagViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            TextViewBindingAdapter.setText(this.pointsText, moxelPointsConcatPoint);
        }
    }

    @NonNull
    public static FragmentCentreBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; otherwise a RuntimeException reports the
        // tag found.
        if (!"layout/fragment_centre_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCentreBinding(bindingComponent, view);
    }
}
