/*
 * Connects the write screen's views to a CountdownViewModel. Each of nine observable model fields
 * gets a registration slot, and a change in one sets its own bit in mDirtyFlags and asks for a
 * rebind. executeBindings then takes and clears those bits under the object lock, rereads only
 * fields whose bit, the new-model bit 0x200 or the full-bind bit 0x400 is set, and writes the
 * views. Three InverseBindingListeners, attached on a full bind, carry text typed into
 * subtitleInput, sketchInput and contentInput back into the matching ObservableFields. With a null
 * model both visibility-bound views are hidden and the switch is unchecked yet clickable.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.works.CountdownViewModel;

public class ActivityWriteBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of appbar and toolbar to indices 11 and 12 of the array mapBindings returns,
     * from which the constructor reads appBar and toolbar.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.appbar, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
    }

    @NonNull
    public final AppBarLayout appBar;
    /**
     * Label follows viewModel.submitLabel, reread when bit 0x20 or a model or full-bind bit is
     * set.
     */
    @NonNull
    public final Button submitButton;
    @NonNull
    public final EditText sketchInput;
    /**
     * Visibility follows viewModel.visible: VISIBLE when it holds true, GONE otherwise, including
     * for a null model or field.
     */
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView sketchCountText;
    @NonNull
    public final TextView contentCountText;
    @NonNull
    public final EditText contentInput;
    /**
     * Visibility follows viewModel.finalChapterShown by the same rule contentLayout uses with
     * visible.
     */
    @NonNull
    private final CardView cardView;
    @NonNull
    private final EditText subtitleInput;
    /**
     * Writes subtitleInput's text back into viewModel.subtitle. When the view model or subtitle is null, the
     * edit is dropped.
     */
    private InverseBindingListener subtitleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            //         Inverse Binding Event Handlers
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(subtitleInput);
            // localize variables for thread safety
            // viewModel
            CountdownViewModel viewModel = ActivityWriteBinding.this.viewModel;
            // viewModel.subtitle
            ObservableField<String> viewModelSubtitle = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.subtitle != null
            boolean viewModelSubtitleJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            // An edit made while no model is set, or while subtitle is null, stays in
            // subtitleInput but reaches no field; the next pass covering bit 0x8, a new model or a
            // full bind replaces it with the field's value.
            if (viewModelJavaLangObjectNull) {

                viewModelSubtitle = viewModel.getSubtitle();

                viewModelSubtitleJavaLangObjectNull = (viewModelSubtitle) != (null);
                if (viewModelSubtitleJavaLangObjectNull) {

                    viewModelSubtitle.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Checked state follows viewModel.finalChapter and clickability follows finalChapterLocked;
     * nothing in this class writes a toggle back to the model.
     */
    @NonNull
    private final Switch toggleSwitch;
    /**
     * Text is built by concatenating viewModel.webAddress between two fixed strings, so a null
     * address is rendered as the four letters null.
     */
    @NonNull
    private final TextView webText;
    /**
     * Writes sketchInput's text back into viewModel.sketch. When the view model or sketch is
     * null, the edit is dropped.
     */
    private InverseBindingListener sketchListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            //         Inverse Binding Event Handlers
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(sketchInput);
            // localize variables for thread safety
            // viewModel.sketch
            ObservableField<String> viewModelSketch = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            CountdownViewModel viewModel = ActivityWriteBinding.this.viewModel;
            // viewModel.sketch != null
            boolean viewModelSketchJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSketch = viewModel.getSketch();

                viewModelSketchJavaLangObjectNull = (viewModelSketch) != (null);
                if (viewModelSketchJavaLangObjectNull) {

                    viewModelSketch.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copied into a local once per executeBindings pass and read by each inverse listener when it
     * fires; replaced only through setViewModel.
     */
    @Nullable
    private CountdownViewModel viewModel;
    /**
     * Writes contentInput's text back into viewModel.content. When the view model or content is null,
     * the edit is dropped.
     */
    private InverseBindingListener contentListener = new InverseBindingListener() {
        // All three listeners share this shape and read ActivityWriteBinding.this.viewModel only
        // when text changes, so a model set later through setViewModel receives edits with no
        // reattachment of the watchers.
        @Override
        public void onChange() {
            //         Inverse Binding Event Handlers
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(contentInput);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.content != null
            boolean viewModelContentJavaLangObjectNull = false;
            // viewModel
            CountdownViewModel viewModel = ActivityWriteBinding.this.viewModel;
            // viewModel.content
            ObservableField<String> viewModelContent = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelContent = viewModel.getContent();

                viewModelContentJavaLangObjectNull = (viewModelContent) != (null);
                if (viewModelContentJavaLangObjectNull) {

                    viewModelContent.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    @NonNull
    public final Toolbar toolbar;
    /**
     * Pending-change bits, guarded by synchronized(this): 0x1 to 0x100 are the nine observed
     * fields in slot order, 0x200 a new model and 0x400 a full rebind. Starting at -1 makes
     * hasPendingBindings report true even before the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * The 9 passed to the superclass is the number of observable slots, 0 to 8, used by
     * onFieldChange and executeBindings. mapBindings returns 13 entries and each view is taken
     * from its fixed index; the bound ones then have their tag cleared, and invalidateAll queues
     * the first full bind.
     */
    public ActivityWriteBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 9);
        // Index 0 is read as rootLayout, 1 to 10 as the bound views, and 11 and 12, found through
        // sViewsWithIds, as appBar and toolbar.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);

        this.appBar = (AppBarLayout) bindings[11];
        this.submitButton = (Button) bindings[8];
        this.submitButton.setTag(null);
        this.contentLayout = (LinearLayout) bindings[9];
        this.contentLayout.setTag(null);
        this.contentInput = (EditText) bindings[4];
        this.contentInput.setTag(null);
        this.sketchCountText = (TextView) bindings[3];
        this.sketchCountText.setTag(null);
        this.contentCountText = (TextView) bindings[5];
        this.contentCountText.setTag(null);
        this.sketchInput = (EditText) bindings[2];
        this.sketchInput.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleInput = (EditText) bindings[1];
        this.subtitleInput.setTag(null);
        this.webText = (TextView) bindings[10];
        this.webText.setTag(null);
        this.cardView = (CardView) bindings[6];
        this.cardView.setTag(null);
        this.toggleSwitch = (Switch) bindings[7];
        this.toggleSwitch.setTag(null);
        this.toolbar = (Toolbar) bindings[12];
        setRootTag(root);

        invalidateAll();
    }

    /**
     * Overwrites the flags with 0x400 instead of OR-ing it in; every mask tested in
     * executeBindings contains 0x400, so the next pass refreshes every view and also attaches the
     * text watchers, the one step gated on 0x400 alone.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, including one added after the last pass began, counts as pending.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Only variable id 7, the view model, is accepted, the same id setViewModel passes to
     * notifyPropertyChanged; any other id changes nothing and returns false. A non-null variable
     * of another type makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setViewModel((CountdownViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x200 is part of every field mask but not of the watcher mask 0x400, so a new model
     * rereads and re-registers all nine fields while the watchers attached on the full bind stay
     * in place.
     */
    public void setViewModel(@Nullable CountdownViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Returning true tells the base class the change is relevant so a rebind is requested; a slot
     * outside 0 to 8 returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each localFieldId matches the registration id used in executeBindings. For example, id 0
        // is registered with viewModel.content, so case 0 calls onContentChanged; each handler is
        // named for the field its slot observes.
        switch (localFieldId) {
            case 0:
                return onContentChanged((ObservableField<String>) object, fieldId);
            case 1:
                return onFinalChapterChanged((ObservableBoolean) object, fieldId);
            case 2:
                return onSketchChanged((ObservableField<String>) object, fieldId);
            case 3:
                return onSubtitleChanged((ObservableField<String>) object, fieldId);
            case 4:
                return onFinalChapterLockedChanged((ObservableBoolean) object, fieldId);
            case 5:
                return onSubmitLabelChanged((ObservableField<String>) object, fieldId);
            case 6:
                return onVisibleChanged((ObservableBoolean) object, fieldId);
            case 7:
                return onFinalChapterShownChanged((ObservableBoolean) object, fieldId);
            case 8:
                return onWebAddressChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    /**
     * An ObservableField or ObservableBoolean reports a set with field id 0, which here marks bit
     * 0x1 so the next pass rereads content through mask 0x601; any other id returns false and
     * schedules nothing. The eight handlers below follow this shape with bits 0x2 through 0x100
     * for slots 1 to 8.
     */
    private boolean onContentChanged(ObservableField<String> Content, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onFinalChapterChanged(ObservableBoolean FinalChapter, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onSketchChanged(ObservableField<String> Sketch, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onSubtitleChanged(ObservableField<String> Subtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onFinalChapterLockedChanged(ObservableBoolean FinalChapterLocked, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onSubmitLabelChanged(ObservableField<String> SubmitLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onVisibleChanged(ObservableBoolean Visible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onFinalChapterShownChanged(ObservableBoolean FinalChapterShown, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onWebAddressChanged(ObservableField<String> WebAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases: it reads values and updates slot registrations for each dirty field,
     * then writes views, each write guarded by the mask that computed its value. Example: after
     * only subtitle changes, dirtyFlags is 0x8, so only the 0x608 read branch and the
     * subtitleInput write run.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a change arriving while views are
        // being written sets fresh bits for another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<String> viewModelContent = null;
        java.lang.String viewModelContentGet = null;
        ObservableField<String> viewModelSubtitle = null;
        CountdownViewModel viewModel = this.viewModel;
        java.lang.String viewModelSubmitLabelGet = null;
        int contentLayoutVisibility = 0;
        java.lang.String sketchCountTag = null;
        ObservableField<String> viewModelSketch = null;
        ObservableBoolean viewModelFinalChapterShown = null;
        ObservableBoolean viewModelFinalChapter = null;
        boolean viewModelVisibleGet = false;
        boolean viewModelFinalChapterShownGet = false;
        java.lang.String viewModelSketchGet = null;
        ObservableBoolean viewModelVisible = null;
        ObservableField<String> viewModelWebAddress = null;
        int cardViewVisibility = 0;
        boolean viewModelFinalChapterLockedGet = false;
        boolean switchClickable = false;
        java.lang.String contentCountTag = null;
        java.lang.String viewModelSubtitleGet = null;
        java.lang.String viewModelWebAddressGet = null;
        java.lang.String webTextValue = null;
        boolean viewModelFinalChapterGet = false;
        ObservableBoolean viewModelFinalChapterLocked = null;
        ObservableField<String> viewModelSubmitLabel = null;

        // 0x7ff covers all eleven meaningful bits; each view-write mask below lies inside it, so
        // when none is set the writes are skipped as well.
        if ((dirtyFlags & 0x7ffL) != 0) {

            if ((dirtyFlags & 0x600L) != 0) {

                // Runs only on a full bind or a new view model, because no observable triggers it.
                // The returned tags end up on sketchCountText and contentCountText.
                if (viewModel != null) {
                    // read viewModel.bindMaxLength(contentInput, contentCountText, 500, -1)
                    contentCountTag = viewModel.bindMaxLength(this.contentInput, this.contentCountText, 500, -1);
                    // read viewModel.bindMaxLength(sketchInput, sketchCountText, 60, 100)
                    sketchCountTag = viewModel.bindMaxLength(this.sketchInput, this.sketchCountText, 60, 100);
                }
            }
            // 0x601 is content's own bit plus the new-model and full-bind bits; the later field
            // branches repeat this shape with their own bit.
            if ((dirtyFlags & 0x601L) != 0) {

                if (viewModel != null) {
                    // read viewModel.content
                    viewModelContent = viewModel.getContent();
                }
                // Registers under slot 0 even when the value is null, which drops the listener on
                // the previous content when the view model changes.
                updateRegistration(0, viewModelContent);

                if (viewModelContent != null) {
                    // read viewModel.content.get()
                    viewModelContentGet = viewModelContent.get();
                }
            }
            // Slot 1 holds viewModel.finalChapter, and its change handler sets 0x2, the same bit this
            // branch tests.
            if ((dirtyFlags & 0x602L) != 0) {

                if (viewModel != null) {
                    // read viewModel.finalChapter
                    viewModelFinalChapter = viewModel.getFinalChapter();
                }
                updateRegistration(1, viewModelFinalChapter);

                if (viewModelFinalChapter != null) {
                    // read viewModel.finalChapter.get()
                    viewModelFinalChapterGet = viewModelFinalChapter.get();
                }
            }
            if ((dirtyFlags & 0x604L) != 0) {

                if (viewModel != null) {
                    // read viewModel.sketch
                    viewModelSketch = viewModel.getSketch();
                }
                updateRegistration(2, viewModelSketch);

                if (viewModelSketch != null) {
                    // read viewModel.sketch.get()
                    viewModelSketchGet = viewModelSketch.get();
                }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                if (viewModel != null) {
                    // read viewModel.subtitle
                    viewModelSubtitle = viewModel.getSubtitle();
                }
                updateRegistration(3, viewModelSubtitle);

                if (viewModelSubtitle != null) {
                    // read viewModel.subtitle.get()
                    viewModelSubtitleGet = viewModelSubtitle.get();
                }
            }
            // Slot 4 holds viewModel.finalChapterLocked. When it is true, the switch is made
            // unclickable; a null view model makes it clickable.
            if ((dirtyFlags & 0x610L) != 0) {

                if (viewModel != null) {
                    // read viewModel.finalChapterLocked
                    viewModelFinalChapterLocked = viewModel.getFinalChapterLocked();
                }
                updateRegistration(4, viewModelFinalChapterLocked);

                if (viewModelFinalChapterLocked != null) {
                    // read viewModel.finalChapterLocked.get()
                    viewModelFinalChapterLockedGet = viewModelFinalChapterLocked.get();
                }

                // read viewModel.finalChapterLocked.get() ? false : true
                switchClickable = (viewModelFinalChapterLockedGet) ? (false) : (true);
            }
            // submitLabel feeds the button text; a null model or field leaves the label null.
            if ((dirtyFlags & 0x620L) != 0) {

                if (viewModel != null) {
                    // read viewModel.submitLabel
                    viewModelSubmitLabel = viewModel.getSubmitLabel();
                }
                updateRegistration(5, viewModelSubmitLabel);

                if (viewModelSubmitLabel != null) {
                    // read viewModel.submitLabel.get()
                    viewModelSubmitLabelGet = viewModelSubmitLabel.get();
                }
            }
            // Example: visible holding false, or a null model or field, leaves viewModelVisibleGet
            // false and gives contentLayout View.GONE.
            if ((dirtyFlags & 0x640L) != 0) {

                if (viewModel != null) {
                    // read viewModel.visible
                    viewModelVisible = viewModel.getVisible();
                }
                updateRegistration(6, viewModelVisible);

                if (viewModelVisible != null) {
                    // read viewModel.visible.get()
                    viewModelVisibleGet = viewModelVisible.get();
                }
                if ((dirtyFlags & 0x640L) != 0) {
                    if (viewModelVisibleGet) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }

                // read viewModel.visible.get() ? View.VISIBLE : View.GONE
                contentLayoutVisibility = (viewModelVisibleGet) ? (View.VISIBLE) : (View.GONE);
            }
            // finalChapterShown drives cardView with the same rule: true gives VISIBLE, anything
            // else GONE.
            if ((dirtyFlags & 0x680L) != 0) {

                if (viewModel != null) {
                    // read viewModel.finalChapterShown
                    viewModelFinalChapterShown = viewModel.getFinalChapterShown();
                }
                updateRegistration(7, viewModelFinalChapterShown);

                if (viewModelFinalChapterShown != null) {
                    // read viewModel.finalChapterShown.get()
                    viewModelFinalChapterShownGet = viewModelFinalChapterShown.get();
                }
                if ((dirtyFlags & 0x680L) != 0) {
                    if (viewModelFinalChapterShownGet) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }

                // read viewModel.finalChapterShown.get() ? View.VISIBLE : View.GONE
                cardViewVisibility = (viewModelFinalChapterShownGet) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x700L) != 0) {

                if (viewModel != null) {
                    // read viewModel.webAddress
                    viewModelWebAddress = viewModel.getWebAddress();
                }
                // Slot 8 holds viewModel.webAddress, and onWebAddressChanged sets the 0x100 bit that this
                // branch tests.
                updateRegistration(8, viewModelWebAddress);

                if (viewModelWebAddress != null) {
                    // read viewModel.webAddress.get()
                    viewModelWebAddressGet = viewModelWebAddress.get();
                }

                // web access hint text around viewModel.webAddress.get()
                webTextValue = "\u7535\u8111\u7f51\u9875\u8bbf\u95ee:" + viewModelWebAddressGet
                        + "\u521b\u4f5c\n\u518d\u901a\u8fc7\u83dc\u5355\u83b7\u53d6\u7535\u8111\u7f16\u8f91\u5185\u5bb9\u63d0\u4ea4";
            }
        }
        // Each write below uses the same mask as the read that set its local, so a view is touched
        // only when its source field, the model or a full bind called for it.
        if ((dirtyFlags & 0x620L) != 0) {
            TextViewBindingAdapter.setText(this.submitButton, viewModelSubmitLabelGet);
        }
        if ((dirtyFlags & 0x640L) != 0) {
            this.contentLayout.setVisibility(contentLayoutVisibility);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            // contentInput displays viewModel.content, and contentListener writes its edits back into
            // that same content.
            TextViewBindingAdapter.setText(this.contentInput, viewModelContentGet);
        }
        // Attached only on a full bind, after contentInput has already received its text above, so
        // that first fill of contentInput passes no text to contentListener.
        if ((dirtyFlags & 0x400L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.contentInput, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    contentListener);
            TextViewBindingAdapter.setTextWatcher(this.sketchInput, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    sketchListener);
            TextViewBindingAdapter.setTextWatcher(this.subtitleInput, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    subtitleListener);
        }
        // Written only on a full bind or a new model; with a null model both tags are set to null.
        if ((dirtyFlags & 0x600L) != 0) {
            this.sketchCountText.setTag(sketchCountTag);
            this.contentCountText.setTag(contentCountTag);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            TextViewBindingAdapter.setText(this.sketchInput, viewModelSketchGet);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleInput, viewModelSubtitleGet);
        }
        if ((dirtyFlags & 0x700L) != 0) {
            TextViewBindingAdapter.setText(this.webText, webTextValue);
        }
        if ((dirtyFlags & 0x680L) != 0) {
            this.cardView.setVisibility(cardViewVisibility);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggleSwitch, viewModelFinalChapterGet);
        }
        if ((dirtyFlags & 0x610L) != 0) {
            this.toggleSwitch.setClickable(switchClickable);
        }
    }

    /**
     * Accepts only a view whose tag equals this exact string; any other tag, null included, throws
     * with the actual tag in the message. A match builds a binding, which maps the views and
     * queues a full bind.
     */
    @NonNull
    public static ActivityWriteBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_write_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityWriteBinding(bindingComponent, view);
    }
}
