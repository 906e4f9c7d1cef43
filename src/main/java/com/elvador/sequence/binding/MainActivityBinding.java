/*
 * Binds a two-page screen made of a ViewPager and two radio buttons, one button per page.
 * setPosition records the current page and marks bit 0x1, invalidateAll marks 0x2, and each then
 * calls requestRebind(). executeBindings() later takes a snapshot of those bits, clears them and updates only what they
 * cover. Clicks on the buttons come back through the callback method _internalCallbackOnClick(int, View), which moves the
 * pager to page 0 or page 1.
 */
package com.elvador.sequence.binding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elvador.sequence.R;

public class MainActivityBinding extends ViewDataBinding implements com.elvador.sequence.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the pager is mapped by resource id, to slot 3. The constructor reads slots 0 to 2
        // as the root layout and the two radio buttons, which is why 4 slots are requested.
        sViewsWithIds.put(R.id.pager, 3);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final ViewPager pager;
    @NonNull
    private final RadioButton mboundView1;
    @Nullable
    private final View.OnClickListener mboundView0mCallback2;
    @NonNull
    private final RadioButton mboundView2;
    @Nullable
    private final View.OnClickListener mboundView0mCallback1;
    // variables
    @Nullable
    private int position;
    // bit 0x1: position changed, bit 0x2: full rebind
    private long mDirtyFlags = -1L;

    public MainActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (RadioButton) bindings[1];
        // Tags "0" and "1" match the page index that each button selects in _internalCallbackOnClick(int, View).
        this.mboundView1.setTag("0");
        this.mboundView2 = (RadioButton) bindings[2];
        this.mboundView2.setTag("1");
        this.pager = (ViewPager) bindings[3];
        setRootTag(root);
        // Callback ids 1 and 2 are the ids _internalCallbackOnClick(int, View) switches on. In executeBindings(), callback 1 is
        // attached to the first button and callback 2 to the second.
        mboundView0mCallback2 = new com.elvador.sequence.generated.callback.OnClickListener(this, 2);
        mboundView0mCallback1 = new com.elvador.sequence.generated.callback.OnClickListener(this, 1);
        // Sets the full-rebind bit, so the first pass through executeBindings() also attaches the listeners and
        // the drawable sizes.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, the full-rebind bit included.
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
                // Assigns instead of ORing, because 0x2 already covers everything 0x1 updates: executeBindings()
                // tests both bits together with the mask 3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only id 9 is accepted. The (int) cast unboxes an Integer, so a null value or a value
            // of another type throws instead of returning false.
            if (9 == variableId) {
                setPosition((int) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setPosition(int position) {
                this.position = position;
        synchronized(this) {
            // ORs in 0x1, so a full rebind (0x2) that is already pending is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        // No field on this screen is observed, so field-change notices never mark anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Takes a snapshot and clears it under the lock. A setter that runs after this point
            // sets bits in the cleared field, so its change waits for the next pass instead of
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        
        // variables
        boolean firstState=false;
        boolean secondState=false;
        int position = this.position;
        // Example: position 1 gives firstState false and secondState true. Any position other than
        // 0 or 1 leaves both false.
        if ((dirtyFlags & 3L) != 0) {
            firstState = position==0;
            secondState = position==1;
        }
        
        // Listeners and the drawable size 28 are applied only on a full rebind, so setPosition
        // alone never reattaches them.
        if ((dirtyFlags & 2L) != 0) {
            com.elvador.sequence.util.ImageLoader.setDrawableSize(this.mboundView1, 28);
            this.mboundView1.setOnClickListener(mboundView0mCallback1);
            com.elvador.sequence.util.ImageLoader.setDrawableSize(this.mboundView2, 28);
            this.mboundView2.setOnClickListener(mboundView0mCallback2);
        }

        // Both buttons get their flag on every position change, so the button that stopped
        // matching is updated along with the new one.
        if ((dirtyFlags & 3L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.mboundView1, firstState);
            CompoundButtonBindingAdapter.setChecked(this.mboundView2, secondState);
        }
    }

    // click callbacks: 1 selects the first page, 2 the second
    @Override
    public final void _internalCallbackOnClick(int id, android.view.View view) {
        // Ids come from the two callbacks made in the constructor. Any other id falls through and
        // does nothing.
        switch (id) {
            case 1:
                if (pager != null) {
                    pager.setCurrentItem((int)0);
                }
                return ;
            case 2:
                if (pager != null) {
                    pager.setCurrentItem((int)1);
                }
                return ;
        }
    }

    @NonNull
    public static MainActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    	
        // A null tag or a different tag fails the equals check, so binding a view from another
        // layout throws before any cast runs.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MainActivityBinding(bindingComponent, view);
    }
}
