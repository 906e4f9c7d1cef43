/*
 * Keeps the screen's views in step with a UserInfoViewModel through the bit set mDirtyFlags.
 * Replacing the view model, or a change reported by one of its four registered string fields, sets
 * a bit and requests a rebind. executeBindings reads and clears the bits, re-registers listeners
 * on the current model's fields and writes only the views whose inputs changed. Each field's
 * listener is tied to one slot number, and onFieldChange routes a change through that slot to the
 * handler that sets the matching bit.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.user.UserInfoViewModel;
import com.elvador.sequence.util.ImageLoader;

/**
 * Binding for the user info screen: avatar, nick and gender line, resume and toolbar title come from
 * observable fields on the view model.
 */
public class ActivityUserInfoBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 5-8 are views with ids; 0-4 are the root, avatar, summary, resume and toolbar.
        sViewsWithIds.put(R.id.appbar, 5);
        sViewsWithIds.put(R.id.collapsing, 6);
        sViewsWithIds.put(R.id.tab_layout, 7);
        sViewsWithIds.put(R.id.pager, 8);
    }

    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final ViewPager pager;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    private final CoordinatorLayout coordinator;
    @NonNull
    private final ImageView avatarView;
    @NonNull
    private final TextView summaryView;
    @NonNull
    private final TextView resumeView;
    // bits 0-3: observed fields, bit 4: view model, bit 5: invalidate all
    private long mDirtyFlags = -1L;
    @Nullable
    private UserInfoViewModel viewModel;

    public ActivityUserInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves four observable slots, the four fields that executeBindings registers as 0 to
        // 3.
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);

        this.appBar = (AppBarLayout) bindings[5];
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[6];
        this.coordinator = (CoordinatorLayout) bindings[0];
        this.coordinator.setTag(null);

        this.avatarView = (ImageView) bindings[1];
        this.avatarView.setTag(null);
        this.summaryView = (TextView) bindings[2];
        this.summaryView.setTag(null);
        this.resumeView = (TextView) bindings[3];
        this.resumeView.setTag(null);

        this.pager = (ViewPager) bindings[8];
        this.tabLayout = (TabLayout) bindings[7];
        this.toolbar = (Toolbar) bindings[4];
        this.toolbar.setTag(null);

        setRootTag(root);
        // Sets only bit 5 (32), which lies inside every mask in executeBindings, so the first pass
        // registers all fields, loads the avatar and fills every text view.
        invalidateAll();
    }

    @NonNull
    public static ActivityUserInfoBinding bindView(
            @NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_user_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new ActivityUserInfoBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean bound = true;
        // 7 is the same id that setViewModel passes to notifyPropertyChanged; any other id stores
        // nothing and returns false.
        if (7 == variableId) {
            setViewModel((UserInfoViewModel) variable);
        } else {
            bound = false;
        }

        return bound;
    }

    public void setViewModel(@Nullable UserInfoViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 4 lies in every mask of executeBindings, so a new view model refreshes all four
            // views and all four registrations.
            this.mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean bound = false;
        switch (localFieldId) {
            // executeBindings registers the fields in these slots: 0 holds resume, 1 gender, 2 face
            // and 3 nick.
            case 0:
                bound = onChangeResume((ObservableField<String>) object, fieldId);
                break;
            case 1:
                bound = onChangeGender((ObservableField<String>) object, fieldId);
                break;
            case 2:
                bound = onChangeAvatar((ObservableField<String>) object, fieldId);
                break;
            case 3:
                bound = onChangeTitle((ObservableField<String>) object, fieldId);
                break;
        }

        return bound;
    }

    /**
     * Like the other three handlers below, this sets its bit only for field id 0 and otherwise
     * returns false without touching the flags.
     */
    private boolean onChangeResume(ObservableField<String> resume, int localFieldId) {
        boolean bound = false;
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1L;
                }
                bound = true;
                break;
        }

        return bound;
    }

    private boolean onChangeGender(ObservableField<String> gender, int localFieldId) {
        boolean bound = false;
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2L;
                }
                bound = true;
                break;
        }

        return bound;
    }

    private boolean onChangeAvatar(ObservableField<String> avatar, int localFieldId) {
        boolean bound = false;
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4L;
                }
                bound = true;
                break;
        }

        return bound;
    }

    private boolean onChangeTitle(ObservableField<String> title, int localFieldId) {
        boolean bound = false;
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8L;
                }
                bound = true;
                break;
        }

        return bound;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 32L;
        }

        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // These stay null when the view model is null; passing null to updateRegistration drops
        // that slot's listener, and each view then receives null.
        ObservableField<String> genderField = null;
        ObservableField<String> nickField = null;
        ObservableField<String> resumeField = null;
        String profile = null;
        ObservableField<String> faceField = null;
        String avatar = null;
        String title = null;
        String summary = null;

        UserInfoViewModel viewModel = this.viewModel;

        // 0x3F is every bit; the inner masks split the work per view, so, for example, a face
        // change (bit 2) reloads only the avatar.
        if ((dirtyFlags & 0x3FL) != 0) {
            // 0x31: resume field (bit 0) feeds the resume view.
            if ((dirtyFlags & 0x31L) != 0) {
                resumeField = viewModel != null
                        ? viewModel.getResume()
                        : null;
                updateRegistration(0, resumeField);
                profile = resumeField != null
                        ? resumeField.get()
                        : null;
            }

            // Gender and nick are read together because both feed the summary; the title also
            // comes from nick here, which is why the toolbar mask 0x38 is a subset of 0x3A.
            if ((dirtyFlags & 0x3AL) != 0) {
                if (viewModel != null) {
                    genderField = viewModel.getGender();
                    nickField = viewModel.getNick();
                }

                updateRegistration(1, genderField);

                updateRegistration(3, nickField);

                final String gender = genderField != null
                        ? genderField.get()
                        : null;
                title = nickField != null
                        ? nickField.get()
                        : null;

                // "nick(gender)"
                final StringBuilder stringBuilder = new StringBuilder();
                // For example, nick "Ann" and gender "F" give "Ann(F)"; a null part is appended as
                // "null", giving "Ann(null)".
                stringBuilder.append(title);
                stringBuilder.append("(");
                final StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(stringBuilder.toString());
                stringBuilder2.append(gender);
                final StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append(stringBuilder2.toString());
                stringBuilder3.append(")");
                summary = stringBuilder3.toString();
            }

            // Mask 0x34 is the face bit 2 plus the view model and invalidate-all bits.
            if ((dirtyFlags & 0x34L) != 0) {
                if (viewModel != null) {
                    faceField = viewModel.getFace();
                }
                updateRegistration(2, faceField);
                avatar = faceField != null
                        ? faceField.get()
                        : null;
            }
        }

        if ((0X34L & dirtyFlags) != 0) {
            // Called on every face change, new view model or full refresh, even when avatar is
            // null; the ico_face drawable and the three flags pass to ImageLoader unchanged.
            ImageLoader.loadImage(avatarView, avatar, (Drawable) null, getDrawableFromResource(avatarView, R.drawable.ico_face), true, false, false);
        }

        if ((dirtyFlags & 0X3AL) != 0) {
            TextViewBindingAdapter.setText(summaryView, summary);
        }

        if ((0X31L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(resumeView, profile);
        }

        if ((dirtyFlags & 0X38L) != 0) {
            // Runs on a nick change (bit 3), a new view model or a full refresh; a gender change
            // alone updates the summary but not the title.
            toolbar.setTitle(title);
        }
    }
}
