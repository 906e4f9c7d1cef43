/*
 * Binds the settings screen: three text views show cache size, data size and version. The
 * remaining layouts, the button, the app bar and the toolbar are only exposed through fields. Each
 * string setter stores its value, sets its own bit in mDirtyFlags and requests a rebind;
 * setVariable routes to the same setters by id. executeBindings reads and clears the bits and
 * rewrites only the views whose bit, or the invalidate-all bit, is set. No observable fields are
 * watched, so values reach the views only through these setters.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.sequence.R;

public class ActivitySettingBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.appbar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.ad_tv, 6);
        sViewsWithIds.put(R.id.cache_tv, 7);
        sViewsWithIds.put(R.id.version_tv, 8);
        sViewsWithIds.put(R.id.forget_tv, 9);
        sViewsWithIds.put(R.id.about_tv, 10);
        sViewsWithIds.put(R.id.logoff_tv, 11);
    }

    @NonNull
    public final LinearLayout aboutLayout;
    @NonNull
    public final LinearLayout adLayout;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final LinearLayout cacheLayout;
    @NonNull
    public final LinearLayout forgetLayout;
    @NonNull
    public final Button logoffButton;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final LinearLayout versionLayout;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView dataSizeView;
    @NonNull
    private final TextView cacheSizeView;
    @NonNull
    private final TextView versionView;
    // bit 0: cache size, bit 1: data size, bit 2: version, bit 3: invalidate all
    private long mDirtyFlags = -1L;
    @Nullable
    private String cacheSize;
    @Nullable
    private String dataSize;
    @Nullable
    private String version;

    public ActivitySettingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No observable slots are reserved, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);

        this.aboutLayout = (LinearLayout) bindings[10];
        this.adLayout = (LinearLayout) bindings[6];
        this.appBar = (AppBarLayout) bindings[4];
        this.cacheLayout = (LinearLayout) bindings[7];
        this.forgetLayout = (LinearLayout) bindings[9];
        this.logoffButton = (Button) bindings[11];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        this.dataSizeView = (TextView) bindings[1];
        this.dataSizeView.setTag(null);
        this.cacheSizeView = (TextView) bindings[2];
        this.cacheSizeView.setTag(null);
        this.versionView = (TextView) bindings[3];
        this.versionView.setTag(null);

        this.toolbar = (Toolbar) bindings[5];
        this.versionLayout = (LinearLayout) bindings[8];

        setRootTag(root);
        // Leaves only the invalidate-all bit (8) set, which falls inside all three masks in
        // executeBindings, so the first pass writes every text view.
        invalidateAll();
    }

    @NonNull
    public static ActivitySettingBinding bindView(
            @NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's marker is accepted; any other tag throws with the
        // tag in the message.
        if (!"layout/activity_setting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new ActivitySettingBinding(bindingComponent, view);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean bound = true;
        // Each id matches the one its setter passes to notifyPropertyChanged; an unknown id stores
        // nothing and returns false.
        if (3 == variableId) {
            setCacheSize((String) variable);
        } else if (2 == variableId) {
            setDataSize((String) variable);
        } else if (13 == variableId) {
            setVersion((String) variable);
        } else {
            bound = false;
        }

        return bound;
    }

    public void setCacheSize(@Nullable String cacheSize) {
        this.cacheSize = cacheSize;
        synchronized (this) {
            // Bit 0 selects the cache block under mask 0x9 (cache bit or invalidate-all) in
            // executeBindings.
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setDataSize(@Nullable String dataSize) {
        this.dataSize = dataSize;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setVersion(@Nullable String version) {
        this.version = version;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8L;
        }

        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshotting and clearing under the lock means a setter called during this pass sets
        // fresh bits for the next rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String cacheSize = this.cacheSize;
        String dataSize = this.dataSize;
        String version = this.version;

        boolean cacheEmpty = false;
        boolean dataEmpty = false;

        String versionText = null;

        int cacheSizeColor = 0;
        int dataSizeColor = 0;

        if ((dirtyFlags & 0x9L) != 0) {
            // Only the exact string "0 B" counts as empty and is shown in green; null or any other
            // size, such as "12 KB", is shown in red.
            cacheEmpty = cacheSize != null
                    ? cacheSize.equals("0 B")
                    : false;
            if ((dirtyFlags & 0x9L) != 0) {
                if (cacheEmpty) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }

            cacheSizeColor = cacheEmpty ? getColorFromResource(cacheSizeView, R.color.green) : getColorFromResource(cacheSizeView, R.color.red);
        }

        if ((0xaL & dirtyFlags) != 0) {
            // The data size follows the same rule under mask 0xA, which is the data bit or
            // invalidate-all.
            dataEmpty = dataSize != null
                    ? dataSize.equals("0 B")
                    : false;
            if ((0xaL & dirtyFlags) != 0) {
                if (dataEmpty) {
                    dirtyFlags |= 0X20L;
                } else {
                    dirtyFlags |= 0X10L;
                }
            }

            dataSizeColor = dataEmpty ? getColorFromResource(dataSizeView, R.color.green) : getColorFromResource(dataSizeView, R.color.red);
        }

        // Mask 0xC covers the version bit and invalidate-all; the text is "V" followed by the
        // version, so "1.2" becomes "V1.2" and a null version becomes "Vnull".
        if ((dirtyFlags & 0XCL) != 0) {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("V");
            stringBuilder.append(version);
            versionText = stringBuilder.toString();
        }

        // View writes come after every value is computed, and each text view is touched only when
        // its own bit or invalidate-all is set.
        if ((0xaL & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(dataSizeView, dataSize);
            this.dataSizeView.setTextColor(dataSizeColor);
        }

        if ((0x9L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(cacheSizeView, cacheSize);
            this.cacheSizeView.setTextColor(cacheSizeColor);
        }

        if ((0XCL & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(versionView, versionText);
        }
    }
}
