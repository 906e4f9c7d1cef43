/*
 * Connects an editor layout's views to an EditorModel in both directions. setViewModel, or a
 * change in one of the model's seven observed fields, sets bits in dirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits under the object lock and writes only
 * the matching values into the views. In the other direction, five InverseBindingListener fields
 * are attached to the edit texts on a full rebind and copy typed text back into the model's string
 * fields. The constructor maps every view before anything else runs, then ends with invalidateAll
 * so the first pass fills every view and attaches the listeners.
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
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.elvador.sequence.activity.works.EditorModel;

public class FramerEditBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the toolbar and button ids to slots 11 and 12 of the array that mapBindings returns;
     * the constructor reads those slots by index, so the numbers here and there must agree.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(R.id.button, 12);
    }
    // views
    @NonNull
    public final Button button;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final EditText contentInput;
    @NonNull
    public final TextView sketchCountView;
    @NonNull
    public final TextView remarkCountView;
    @NonNull
    public final TextView contentCountView;
    @NonNull
    public final EditText remarkInput;
    @NonNull
    private final EditText titleInput;
    @NonNull
    private final TextView descriptionView;
    @NonNull
    private final EditText subtitleInput;
    @NonNull
    public final EditText sketchInput;
    @NonNull
    public final Toolbar toolbar;
    // variables
    @Nullable
    private EditorModel viewModel;
    // values
    private InverseBindingListener contentListener = new InverseBindingListener(){
        // This copies contentInput's text into the model's content field. If the view model
        // or that field is null, nothing is written and the typed text stays only in the view.
        @Override
        public void onChange() {
            String contentInputBridge = TextViewBindingAdapter.getTextString(contentInput);
            // The field is read on every edit, so once setViewModel swaps the model, later typing
            // goes to the new model.
            EditorModel viewModel = FramerEditBinding.this.viewModel;
            if (viewModel != null){
                ObservableField<String> content = viewModel.getContent();
                if (content != null){
                    content.set(contentInputBridge);
                }
            }
        }
    };
    /**
     * This copies remarkInput's text into remark, with the same null handling as
     * contentListener.
     */
    private InverseBindingListener remarkListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            String remarkInputBridge = TextViewBindingAdapter.getTextString(remarkInput);
            EditorModel viewModel = FramerEditBinding.this.viewModel;
            if (viewModel != null){
                ObservableField<String> remark = viewModel.getRemark();
                if (remark != null){
                    remark.set(remarkInputBridge);
                }
            }
        }
    };
    /**
     * This copies titleInput's text into title, with the same null handling.
     */
    private InverseBindingListener titleListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            String titleInputBridge = TextViewBindingAdapter.getTextString(titleInput);
            EditorModel viewModel = FramerEditBinding.this.viewModel;
            if (viewModel != null){
                ObservableField<String> title = viewModel.getTitle();
                if (title != null){
                    title.set(titleInputBridge);
                }
            }
        }
    };
    /**
     * This copies subtitleInput's text into subtitle, with the same null handling.
     */
    private InverseBindingListener subtitleListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            String subtitleInputBridge = TextViewBindingAdapter.getTextString(subtitleInput);
            EditorModel viewModel = FramerEditBinding.this.viewModel;
            if (viewModel != null){
                ObservableField<String> subtitle = viewModel.getSubtitle();
                if (subtitle != null){
                    subtitle.set(subtitleInputBridge);
                }
            }
        }
    };
    /**
     * This copies sketchInput's text into sketch, with the same null handling.
     */
    private InverseBindingListener sketchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            String sketchInputBridge = TextViewBindingAdapter.getTextString(sketchInput);
            EditorModel viewModel = FramerEditBinding.this.viewModel;
            if (viewModel != null){
                ObservableField<String> sketch= viewModel.getSketch();
                if (sketch != null){
                    sketch.set(sketchInputBridge);
                }
            }
        }
    };
    // dirty flag: 0x1..0x40 observed fields, 0x80 view model, 0x100 full rebind
    private long dirtyFlags = -1;

    public FramerEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // The count 7 sizes the observer slots, matching the ids 0 to 6 passed to
        // updateRegistration and dispatched by onFieldChange.
        super(bindingComponent, view, 7);
        // Thirteen slots are filled, 0 to 10 from the layout's own views and 11 and 12 from
        // sViewsWithIds; each cast below relies on this fixed slot order.
        final Object[] bindings = mapBindings(bindingComponent, view, 13, sIncludes, sViewsWithIds);
        this.button = (Button) bindings[12];
        this.contentLayout = (LinearLayout) bindings[9];
        // Each bound view's tag is cleared here, while the toolbar and button keep theirs; the
        // count views' tags are set again later from bindCounter's results.
        this.contentLayout.setTag(null);
        this.contentInput = (EditText) bindings[7];
        this.contentInput.setTag(null);
        this.sketchCountView = (TextView) bindings[3];
        this.sketchCountView.setTag(null);
        this.remarkCountView = (TextView) bindings[6];
        this.remarkCountView.setTag(null);
        this.contentCountView = (TextView) bindings[8];
        this.contentCountView.setTag(null);
        this.remarkInput = (EditText) bindings[5];
        this.remarkInput.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleInput = (EditText) bindings[1];
        this.titleInput.setTag(null);
        this.descriptionView = (TextView) bindings[10];
        this.descriptionView.setTag(null);
        this.subtitleInput = (EditText) bindings[4];
        this.subtitleInput.setTag(null);
        this.sketchInput = (EditText) bindings[2];
        this.sketchInput.setTag(null);
        this.toolbar = (Toolbar) bindings[11];
        setRootTag(view);
        // Sets only the full-rebind bit 0x100, which is enough for the first executeBindings to
        // read every field, bind the counters and attach the text listeners.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // flags
        long dirtyFlags;
        // The flags are copied and zeroed together under the lock, so a change that arrives during
        // the pass sets fresh bits and triggers another pass instead of being lost.
        synchronized (this){
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // values
        String remarkCountViewTag = null;
        String sketchCountViewTag = null;
        String contentCountViewTag = null;
        String contentInputGetString = null;
        String remarkInputGetString = null;
        String titleInputGetString = null;
        String subtitleInputGetString = null;
        String sketchInputGetString = null;
        String descriptionViewText = null;
        int contentLayoutGetVisible = 0;
        EditorModel viewModel = this.viewModel;

        // Each branch below tests one field bit together with 0x180, so a new model or a full
        // rebind re-reads every field while a field change re-reads only its own. Example: a
        // content change sets 0x1; 0x1 & 0x181 is nonzero but 0x1 & 0x182 is zero, so only
        // contentInput is rewritten.
        if ((dirtyFlags & 0x1ff) != 0) {

            // The counters are bound only when the view model is replaced or on a full rebind,
            // never on a field change. The arguments are remarkInput 60/100, sketchInput 80/100 and
            // contentInput 500/-1.
            if ((dirtyFlags & 0x180) != 0 && viewModel != null) {
                // The three returned strings are applied later as the count views' tags, in the
                // block guarded by 0x180.
                remarkCountViewTag = viewModel.bindCounter(this.remarkInput, remarkCountView, 60, 100);
                sketchCountViewTag = viewModel.bindCounter(sketchInput, sketchCountView, 80, 100);
                contentCountViewTag = viewModel.bindCounter(contentInput, contentCountView, 500, -1);
            }
            if ((dirtyFlags & 0x181) != 0) {
                ObservableField<String> content = viewModel != null ? viewModel.getContent() : null;
                // Registers this binding as observer of content under slot 0, replacing whatever
                // was registered there; a later change comes back through onFieldChange with
                // localFieldId 0.
                updateRegistration(0, content);

                // With no model or no field, the value stays null and contentInput is later given
                // null text.
                if (content != null){
                    contentInputGetString = content.get();
                }
            }
            if ((dirtyFlags & 0x182) != 0) {
                ObservableField<String> remark = viewModel != null ? viewModel.getRemark() : null;
                updateRegistration(1, remark);

                if (remark != null){
                    remarkInputGetString = remark.get();
                }
            }
            if ((dirtyFlags & 0x184) != 0) {
                ObservableField<String> title = viewModel != null ? viewModel.getTitle() : null;
                updateRegistration(2, title);

                if (title != null){
                    titleInputGetString = title.get();
                }
            }
            if ((dirtyFlags & 0x188) != 0) {
                ObservableField<String> subtitle = viewModel != null ? viewModel.getSubtitle() : null;
                updateRegistration(3, subtitle);

                if (subtitle != null){
                    subtitleInputGetString = subtitle.get();
                }
            }
            if ((dirtyFlags & 0x190) != 0) {
                ObservableField<String> sketch = viewModel != null ? viewModel.getSketch() : null;
                updateRegistration(4, sketch);

                if (sketch != null){
                    sketchInputGetString = sketch.get();
                }
            }
            if ((dirtyFlags & 0x1a0) != 0) {
                ObservableBoolean visible = viewModel != null ? viewModel.getContentVisible() : null;
                updateRegistration(5, visible);

                // A missing model or field counts as false, so the content layout is hidden in
                // that case.
                boolean contentVisibleGet = visible != null ? visible.get() : false;
                if((dirtyFlags & 0x1a0) != 0) {
                    if(contentVisibleGet) {
                            dirtyFlags |= 0x400;
                    }                    else {
                            dirtyFlags |= 0x200;
                    }
                }


                contentLayoutGetVisible = contentVisibleGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1c0) != 0) {
                ObservableField<String> webAddress = viewModel != null ? viewModel.getWebAddress() : null;
                updateRegistration(6, webAddress);

                // The description is a fixed prefix, the web address and a fixed suffix; with no
                // model or no field, string concatenation puts the text null where the address
                // would be.
                String descriptionPrefix = "\u7535\u8111\u7f51\u9875\u8bbf\u95ee:  " + (webAddress != null ? webAddress.get() : null);
                descriptionViewText = descriptionPrefix + "\u521b\u4f5c\n\u518d\u901a\u8fc7\u83dc\u5355\u83b7\u53d6\u7535\u8111\u7f16\u8f91\u5185\u5bb9\u63d0\u4ea4";
            }
        }
        // Each write below is guarded by the same mask that computed its value, so a view is
        // touched only when its value was just recomputed.
        if ((dirtyFlags & 0x1a0) != 0) {
            this.contentLayout.setVisibility(contentLayoutGetVisible);
        }
        if ((dirtyFlags & 0x181) != 0) {
            TextViewBindingAdapter.setText(this.contentInput, contentInputGetString);
        }
        // the two-way text listeners are attached only on a full rebind
        if ((dirtyFlags & 0x100) != 0) {
            // The last argument is the listener that copies text to the model; the three null
            // callbacks mean nothing else runs on each edit.
            TextViewBindingAdapter.setTextWatcher(this.contentInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, contentListener);
            TextViewBindingAdapter.setTextWatcher(this.remarkInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, remarkListener);
            TextViewBindingAdapter.setTextWatcher(this.titleInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, titleListener);
            TextViewBindingAdapter.setTextWatcher(this.subtitleInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, subtitleListener);
            TextViewBindingAdapter.setTextWatcher(this.sketchInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, sketchListener);
        }
        // These tags are written only when the counters were bound, so a single field change
        // leaves them as they were.
        if ((dirtyFlags & 0x180) != 0) {
            this.sketchCountView.setTag(sketchCountViewTag);
            this.remarkCountView.setTag(remarkCountViewTag);
            this.contentCountView.setTag(contentCountViewTag);
        }
        if ((dirtyFlags & 0x182) != 0) {
            TextViewBindingAdapter.setText(this.remarkInput, remarkInputGetString);
        }
        if ((dirtyFlags & 0x184) != 0) {
            TextViewBindingAdapter.setText(this.titleInput, titleInputGetString);
        }
        if ((dirtyFlags & 0x1c0) != 0) {
            TextViewBindingAdapter.setText(this.descriptionView, descriptionViewText);
        }
        if ((dirtyFlags & 0x188) != 0) {
            TextViewBindingAdapter.setText(this.subtitleInput, subtitleInputGetString);
        }
        if ((dirtyFlags & 0x190) != 0) {
            TextViewBindingAdapter.setText(this.sketchInput, sketchInputGetString);
        }
    }

    /**
     * Assigns rather than ORs, because 0x100 alone already satisfies every mask in executeBindings
     * through the shared 0x180 part.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x100;
        }
        requestRebind();
    }

    /**
     * True from any change until the next executeBindings clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }
    /**
     * Dispatches by observer slot, using the ids given to updateRegistration, 0 to 6, one handler
     * each; an unknown slot returns false and sets no flag.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object icCurrent, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeContent((ObservableField<String>) icCurrent, fieldId);
            case 1 :
                return onChangeRemark((ObservableField<String>) icCurrent, fieldId);
            case 2 :
                return onChangeTitle((ObservableField<String>) icCurrent, fieldId);
            case 3 :
                return onChangeSubtitle((ObservableField<String>) icCurrent, fieldId);
            case 4 :
                return onChangeSketch((ObservableField<String>) icCurrent, fieldId);
            case 5 :
                return onChangeVisible((ObservableBoolean) icCurrent, fieldId);
            case 6 :
                return onChangeWebAddress((ObservableField<String>) icCurrent, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole value, sets bit 0x1 and returns true; any other id
     * leaves the flags alone and returns false.
     */
    private boolean onChangeContent(ObservableField<String> content, int fieldId) {
        if (fieldId == 0) {
            synchronized(this){
                dirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern as onChangeContent, using bit 0x2 for remark.
     */
    private boolean onChangeRemark(ObservableField<String> remark, int fieldId) {
        if (fieldId == 0) {
            synchronized(this){
                dirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, using bit 0x4 for title.
     */
    private boolean onChangeTitle(ObservableField<String> title, int fieldId) {
        if (fieldId == 0) {
            synchronized(this){
                dirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, using bit 0x8 for subtitle.
     */
    private boolean onChangeSubtitle(ObservableField<String> subtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this){
                dirtyFlags |= 0x8;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, using bit 0x10 for sketch.
     */
    private boolean onChangeSketch(ObservableField<String> sketch, int fieldId) {
        if (fieldId == 0) {
            synchronized(this){
                dirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, using bit 0x20, which drives the content layout's visibility.
     */
    private boolean onChangeVisible(ObservableBoolean contentVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this){
                dirtyFlags |= 0x20;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, using bit 0x40, which drives the description text.
     */
    private boolean onChangeWebAddress(ObservableField<String> webAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this){
                dirtyFlags |= 0x40;
            }
            return true;
        }
        return false;
    }

    /**
     * The model is stored before bit 0x80 is set, so the next pass re-reads all fields, binds the
     * counters again and moves all seven registrations to the new model's observables. Passing
     * null clears the text values and hides the content layout.
     */
    public void setViewModel(@Nullable EditorModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this){
            dirtyFlags |= 0x80;
        }
        // Id 7 is the same variable id that setVariable accepts.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * Only id 7 is handled, and its value must be an EditorModel or null or the cast throws
     * ClassCastException; any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            case 7 :
                setViewModel((EditorModel) variable);
                return true;
        }
        return false;
    }

    @NonNull
    public static FramerEditBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root view without exactly this tag, including one with no tag, makes the method throw
        // before any binding is built.
        if (!"layout/activity_framer_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FramerEditBinding(bindingComponent, view);
    }
}
