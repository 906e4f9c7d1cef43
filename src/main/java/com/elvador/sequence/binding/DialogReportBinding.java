/*
 * Binds a report dialog: three radio buttons show which of the values 1, 2 or 3 reportType holds,
 * and a text input shown only for type 3 edits the content string kept on the binding itself. The
 * variables activity, content and reportType are set through their setters or setVariable; each
 * setter marks one dirty bit and requests a rebind, and executeBindings applies only the parts
 * those bits select. Radio clicks reach the activity through one reused ClickListener, and
 * contentListener, attached on a full bind, turns typing into setContent calls. No observable
 * fields are watched, so onFieldChange always returns false.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elvador.sequence.base.BaseActivity;

public class DialogReportBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private BaseActivity activity;
    @NonNull
    private final RadioButton radioOne;
    @NonNull
    private final RadioButton radioTwo;
    @NonNull
    private final RadioButton radioThree;
    /**
     * Created on the first pass with a non-null activity and reused afterwards, repointed by
     * attach at each new activity.
     */
    private ClickListener clickListener;
    @NonNull
    private final EditText contentInput;
    /**
     * Copies typed text into content through setContent, which marks bit 0x2, so the next pass
     * writes the same text back into contentInput.
     */
    private InverseBindingListener contentListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            //         Inverse Binding Event Handlers
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(contentInput);
            // localize variables for thread safety
            // content
            java.lang.String content = DialogReportBinding.this.content;

            if (DialogReportBinding.this != null) {
                DialogReportBinding.this.setContent(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    @Nullable
    private java.lang.String content;
    @Nullable
    private Integer reportType;
    /**
     * Bits: 0x1 activity, 0x2 content, 0x4 reportType, 0x8 full rebind. Starting at -1 keeps
     * hasPendingBindings true until the first pass.
     */
    private long mDirtyFlags = -1;

    /**
     * No observable slots are needed. The radios get the tags "1", "2" and "3", the reportType
     * values they are checked for, while the root and the input have their tags cleared.
     */
    public DialogReportBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);

        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.radioOne = (RadioButton) bindings[1];
        this.radioOne.setTag("1");
        this.radioTwo = (RadioButton) bindings[2];
        this.radioTwo.setTag("2");
        this.radioThree = (RadioButton) bindings[3];
        this.radioThree.setTag("3");
        this.contentInput = (EditText) bindings[4];
        this.contentInput.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Ids 1, 4 and 9 map to activity, content and reportType, the same ids the setters pass to
     * notifyPropertyChanged; any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setActivity((BaseActivity) variable);
        } else if (4 == variableId) {
            setContent((java.lang.String) variable);
        } else if (9 == variableId) {
            setReportType((Integer) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActivity(@Nullable BaseActivity activity) {
        this.activity = activity;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void setContent(@Nullable java.lang.String content) {
        this.content = content;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Nullable
    public java.lang.String getContent() {
        return content;
    }

    public void setReportType(@Nullable Integer reportType) {
        this.reportType = reportType;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Nullable
    public Integer getReportType() {
        return reportType;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int contentInputVisibility = 0;
        BaseActivity activity = this.activity;
        java.lang.String content = this.content;
        // read reportType == 2
        boolean reportTypeIs2 = false;
        Integer reportType = this.reportType;
        // read reportType == 3
        boolean reportTypeIs3 = false;
        ClickListener activityClickListener = null;
        // read reportType == 1
        boolean reportTypeIs1 = false;

        // 0x9 means a new activity or a full bind. With a null activity, activityClickListener
        // stays null and the write below removes the radios' click listeners.
        if ((dirtyFlags & 0x9L) != 0 && activity != null) {
            ClickListener listener;
            if (clickListener == null) {
                listener = new ClickListener();
                clickListener = listener;
            } else {
                listener = clickListener;
            }
            activityClickListener = listener.attach(activity);
        }
        // safeUnbox turns a null reportType into 0. Example: 3 checks only radioThree and makes
        // contentInput VISIBLE; 1 or 2 check their own radio and set GONE; 0 or any other value
        // checks none and sets GONE.
        if ((dirtyFlags & 0xcL) != 0) {

            int safeReportType = DynamicUtil.safeUnbox(reportType);

            reportTypeIs2 = (safeReportType) == (2);
            reportTypeIs3 = (safeReportType) == (3);
            reportTypeIs1 = (safeReportType) == (1);
            if ((dirtyFlags & 0xcL) != 0) {
                if (reportTypeIs3) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            // read reportType == 3 ? View.VISIBLE : View.GONE
            contentInputVisibility = (reportTypeIs3) ? (View.VISIBLE) : (View.GONE);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.radioOne.setOnClickListener(activityClickListener);
            this.radioTwo.setOnClickListener(activityClickListener);
            this.radioThree.setOnClickListener(activityClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.radioOne, reportTypeIs1);
            CompoundButtonBindingAdapter.setChecked(this.radioTwo, reportTypeIs2);
            CompoundButtonBindingAdapter.setChecked(this.radioThree, reportTypeIs3);
            this.contentInput.setVisibility(contentInputVisibility);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.contentInput, content);
        }
        // Attached only on a full bind and after the text write above, so the first fill of
        // contentInput does not reach contentListener.
        if ((dirtyFlags & 0x8L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.contentInput, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    contentListener);
        }
    }

    @NonNull
    public static DialogReportBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/dialog_report_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogReportBinding(bindingComponent, view);
    }

    /**
     * attach stores the activity and returns this listener, or null for a null activity so none is
     * installed; onClick hands the clicked view, whose tag is its report type, to the activity's
     * onClick.
     */
    public static class ClickListener implements android.view.View.OnClickListener {
        private BaseActivity value;

        public ClickListener attach(BaseActivity value) {
            this.value = value;
            return (value == null) ? (null) : (this);
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0);
        }
    }
}
