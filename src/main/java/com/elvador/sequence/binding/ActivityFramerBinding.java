/*
 * Binds the framer screen: a User's observable chance count becomes a colored line of text in
 * countText, and a ToolbarHolder is passed to the included toolbar binding. dirtyFlags uses 0x1
 * for the chance field, 0x2 for the toolbar model, 0x4 for the user and 0x8 for a full rebind.
 * executeBindings takes and clears those bits. It recomputes the text and color on 0x1, 0x4 or
 * 0x8, passes the toolbar model on on 0x2 or 0x8, and ends by running the include's own pending
 * bindings.
 */
package com.elvador.sequence.binding;

import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.ExRecyclerView;
import com.elvador.sequence.R;
import com.elvador.sequence.base.User;
import com.elvador.sequence.model.ToolbarHolder;

public class ActivityFramerBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = new android.databinding.ViewDataBinding.IncludedLayouts(5);
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The root at index 0 holds one include_toolbar include, whose binding is stored at index
        // 2.
        includedLayouts.setIncludes(0, new String[]{"include_toolbar"}, new int[]{2}, new int[]{R.layout.include_toolbar});
        sViewsWithIds = new SparseIntArray();
        // The recycler and empty views are found by id at indices 3 and 4; no binding here writes
        // to them.
        sViewsWithIds.put(R.id.erv, 3);
        sViewsWithIds.put(R.id.empty, 4);
    }

    // views
    @NonNull
    public final LinearLayout emptyView;
    @NonNull
    public final ExRecyclerView recyclerView;
    @Nullable
    private final ToolbarIncludeBinding toolbarInclude;
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    private final TextView countText;
    // variables
    @Nullable
    private ToolbarHolder viewModel;
    @Nullable
    private User dataModel;
    private long dirtyFlags = -1L;

    public ActivityFramerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, used for dataModel.chance.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includedLayouts, sViewsWithIds);
        this.emptyView = ((LinearLayout) (bindings[4]));
        this.recyclerView = ((ExRecyclerView) (bindings[3]));
        this.toolbarInclude = ((ToolbarIncludeBinding) (bindings[2]));
        // Registers the include as a child binding of this one.
        setContainedBinding(this.toolbarInclude);
        this.rootLayout = ((CoordinatorLayout) (bindings[0]));
        this.rootLayout.setTag(null);
        this.countText = ((TextView) (bindings[1]));
        this.countText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        // Invalidating the include too makes the first pass redraw the toolbar.
        this.toolbarInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending here, because executeBindings runs it.
        if (toolbarInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 7 takes the toolbar model and 12 the user. A value of the wrong type throws
        // ClassCastException, and other ids return false.
        if (7 == variableId) {
            setViewModel((ToolbarHolder) variable);
        } else if (12 == variableId) {
            setDataModel((User) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable ToolbarHolder viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Bit 0x4 is in the 0xd mask, so a new user re-registers the chance slot and redraws the text.
     */
    public void setDataModel(@Nullable User dataModel) {
        this.dataModel = dataModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeDataModelChance((ObservableInt) observable, fieldId);
        }
        return false;
    }

    private boolean onChangeDataModelChance(ObservableInt DataModelChance, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String dataModelChanceJavaLangObjectNullCountTextAndroidStringArticle = null;
        int countTextTextColor = 0;
        // localize variables for thread safety
        // viewModel
        ToolbarHolder viewModel = this.viewModel;
        // dataModel
        User dataModel = this.dataModel;
        // dataModel.chance
        ObservableInt dataModelChance = null;
        // dataModel.chance != null
        boolean dataModelChanceJavaLangObjectNull = false;
        // dataModel.chance.get()
        int dataModelChanceGet = 0;
        // dataModel.chance.get() > 0
        boolean dataModelChanceGetJavaLangObjectNullIntGreaterThan0View = false;

        // 0xd is 0x1, 0x4 or 0x8: a changed count, a new user or a full rebind.
        if ((dirtyFlags & 0xdL) != 0) {

            if (dataModel != null) {
                // read dataModel.chance
                dataModelChance = dataModel.getChance();
            }
            // Moves slot 0 to the current chance field, so a later set on it marks 0x1 through
            // onChangeDataModelChance.
            updateRegistration(0, dataModelChance);


            // read dataModel.chance != null
            dataModelChanceJavaLangObjectNull = (dataModelChance) != (null);
            // A null user or null chance leaves the count at 0, which shows as 0 in the text with
            // the red color.
            if (dataModelChanceJavaLangObjectNull) {
                // read dataModel.chance.get()
                dataModelChanceGet = dataModelChance.get();
            }
            // read dataModel.chance.get() > 0
            dataModelChanceGetJavaLangObjectNullIntGreaterThan0View = (dataModelChanceGet) > (0);
            if (dataModelChanceGetJavaLangObjectNullIntGreaterThan0View) {
                dirtyFlags |= 0x20L;
            } else {
                dirtyFlags |= 0x10L;
            }
            // read ("您本周还可创作" + dataModel.chance.get()) + "篇序章作品"
            dataModelChanceJavaLangObjectNullCountTextAndroidStringArticle = ("您本周还可创作" + dataModelChanceGet) + "篇序章作品";
            // read dataModel.chance.get() > 0 ? @color/green : @color/red
            countTextTextColor = getColorFromResource(countText, dataModelChanceGetJavaLangObjectNullIntGreaterThan0View ? R.color.green : R.color.red);
        }
        // 0xa is 0x2 or 0x8, so the include gets the model only when it is replaced or on a full
        // rebind.
        if ((dirtyFlags & 0xaL) != 0) {

            this.toolbarInclude.setViewModel(viewModel);
        }
        // Example: a count of 3 gives the fixed prefix, then "3", then the fixed suffix.
        if ((dirtyFlags & 0xdL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.countText, dataModelChanceJavaLangObjectNullCountTextAndroidStringArticle);
            // The color comes from countText's resources: green for a count above 0, and red for 0
            // or less.
            this.countText.setTextColor(countTextTextColor);
        }
        // Runs after the include has received its model above, so the toolbar shows the new value
        // in the same pass.
        executeBindingsOn(toolbarInclude);
    }

    @NonNull
    public static ActivityFramerBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent component) {
        // Any root whose tag is not this layout marker, including an untagged one, throws a
        // RuntimeException that names the tag.
        if (!"layout/activity_framer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityFramerBinding(component, view);
    }
}
