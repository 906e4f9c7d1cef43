/*
 * Binds the views of one screen to a single nullable title string and writes that title followed
 * by a fixed suffix into a text view. setTitle, or setVariable with id 11, stores the title, sets
 * a dirty bit under the object's lock and requests a rebind. executeBindings later takes and
 * clears the bits, and it updates the text only if the title bit or the full-refresh bit is set.
 * The constructor resolves every view once and starts with a full refresh.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.R;

public class ActivityChartsBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views found by resource id go to slots 2 to 5 of the array that mapBindings returns. The
        // constructor reads slots 0 and 1 as the root layout and the text view, and the slot count
        // of 6 passed there must cover index 5.
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.tab_layout, 4);
        sViewsWithIds.put(R.id.pager, 5);
    }

    /**
     * Bit 0x1 marks a new title and bit 0x2 a full refresh; the constructor's invalidateAll
     * replaces the initial -1 with 0x2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView countText;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final ViewPager pager;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;
    
    @Nullable
    private String title;

    public ActivityChartsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.countText = (TextView) bindings[1];
        this.countText.setTag(null);
        this.pager = (ViewPager) bindings[5];
        this.tabLayout = (TabLayout) bindings[4];
        this.toolbar = (Toolbar) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x2L;
            }
        requestRebind();
    }

     @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

     @Override
    public boolean setVariable(int variable, @Nullable Object variableValue) {
         boolean variableSet = true;
            // Only id 11 is handled; any other id returns false and the value is dropped without
            // touching the flags.
            if (11 == variable) {
                setTitle((String) variableValue);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setTitle(@Nullable String Title) {
        this.title = Title;
         synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

     @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Because the flags are taken and zeroed under the lock, a setTitle that lands during this
        // pass sets its bit again for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String stringValueOfTitle = null;
        String title = this.title;
        String titleCombineEx = null;

        // Mask 0x3 covers both bits. For a title of "Line" the text is "Line" plus the suffix; a
        // null title concatenates as "null", giving "null" plus the suffix.
        if ((dirtyFlags & 0x3L) != 0) {
            // read title + ""
            titleCombineEx = (title) + ("");
            // read title + "" + ("数")
            stringValueOfTitle = (titleCombineEx) + ("数");
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.countText, stringValueOfTitle);
        }
    }
    @NonNull
    public static ActivityChartsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag is not the expected layout tag, including a null tag, fails with a
        // RuntimeException naming the tag it found.
        if (!"layout/activity_charts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityChartsBinding(bindingComponent, view);
    }

}
