/*
 * Shows a page indicator over a ViewPager. The title is a fixed prefix, the position, a slash and
 * the adapter's page count, and an arrow image appears only when the position equals that count.
 * setPosition stores the value, sets a dirty bit and requests a rebind; executeBindings then
 * rebuilds the title and the arrow's visibility. No observable fields are watched, so the position
 * is the only input, and the page count is read from the pager's adapter on each pass.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvador.sequence.R;

public class HelpBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the pager is found by id, in slot 3; the constructor reads slots 0 to 2 for the
        // other views.
        sViewsWithIds.put(R.id.pager, 3);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ImageView arrowView;
    @NonNull
    public final ViewPager pager;
    // variables
    @Nullable
    private int position;
    // dirty flag: 0x1 position, 0x2 full rebind
    private long dirtyFlags = -1;

    public HelpBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // Zero observer slots, since nothing is registered and onFieldChange handles no ids.
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Unlike the other views, the pager keeps its tag.
        this.pager = (ViewPager) bindings[3];
        this.arrowView = (ImageView) bindings[2];
        this.arrowView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // flags
        long dirtyFlags;
        // observables
        int pager2Visible = 0;
        String titleViewHelpFileHelpCount = null;
        synchronized (this){
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // values
        int positionJavaLangObjectNull = position;

        // Either bit, a new position (0x1) or a full rebind (0x2), rebuilds both the title and the
        // arrow.
        if ((dirtyFlags & 0x3) != 0) {
            // read viewPager.adapter.count
            int pagerAdapterCount = pager.getAdapter().getCount();

            // Example: position 2 with 5 pages builds the prefix followed by 2/5).
            String helpFilePosition = "帮助说明(" + positionJavaLangObjectNull;

            // the arrow is shown on the last page only
            boolean positionViewPagerAdapterCount = positionJavaLangObjectNull == pagerAdapterCount;

            if((dirtyFlags & 0x3)!=0) {
                            if(positionViewPagerAdapterCount) {
                                        dirtyFlags |= 0x8;
                            }
                            else {
                                        dirtyFlags |= 0x4;
                            }
            }

            String pagerPositionArrow = helpFilePosition + "/";

            // Example: with 5 pages, position 5 gives VISIBLE, while positions 0 to 4 give GONE.
            pager2Visible = (positionViewPagerAdapterCount) ? View.VISIBLE : View.GONE;

            String pagerPositionArrowViewPagerAdapterCount = pagerPositionArrow + (pagerAdapterCount);
            titleViewHelpFileHelpCount = (pagerPositionArrowViewPagerAdapterCount) + (")");
        }
        if ((dirtyFlags & 0x3) != 0) {
            TextViewBindingAdapter.setText(this.titleView, titleViewHelpFileHelpCount);
            this.arrowView.setVisibility(pager2Visible);
        }
    }

    /**
     * Assigns 0x2, which passes the 0x3 check, so the first pass fills the title and arrow even
     * before setPosition is called.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }
    /**
     * No observables are registered, so every id returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object icCurrent, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    public void setPosition(int position) {
        this.position = position;
        synchronized(this){
            dirtyFlags |= 0x1;
        }
        // Id 5 is the same variable id that setVariable accepts.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Id 5 expects an Integer; a null value throws while unboxing, and any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 5 :
                setPosition(((Integer) variable).intValue());
                break;
            default:
                variableSet = false;
            }
            return variableSet;
        }

        @NonNull
        public static HelpBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
            // The root must carry exactly this tag, or the method throws before building the
            // binding.
            if (!"layout/activity_help_0".equals(view.getTag())) {
                throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
            }
            return new HelpBinding(bindingComponent, view);
        }
}
