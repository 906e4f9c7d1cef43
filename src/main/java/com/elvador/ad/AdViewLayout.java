/*
 * Holds its manager only through a SoftReference, so the slot does not keep the manager alive.
 * updateRation records the ration on show and, when closing is enabled and an ad view is present,
 * adds a close button at the top right. updateInterface stores the adapter and callback that
 * onClick later uses to stop the banner and report the close.
 */
package com.elvador.ad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.manager.AdViewManager;
import com.elvador.ad.util.obj.Ration;

import java.lang.ref.SoftReference;

/**
 * The banner slot the host adds to its UI. The banner manager puts each new ad view into it and
 * tells it which ration and adapter it shows; with a close button, a tap closes the slot.
 */
public class AdViewLayout extends RelativeLayout implements View.OnClickListener {
    private SoftReference<AdViewManager> managerRef;
    private Ration activeRation;
    private AdViewAdapter adapter;
    private AdViewManager.AdapterCallback callback;
    private boolean closeable;
    private ImageView closeBtn;

    public AdViewLayout(Context context, AdViewManager adViewManager) {
        super(context);
        this.managerRef = new SoftReference<>(adViewManager);
    }

    public void setCloseBtn(boolean closeable) {
        this.closeable = closeable;
    }

    public void updateRation(Ration ration) {
        this.activeRation = ration;
        // Needs an ad view already inside; the indexOfChild check keeps the button from being
        // added twice across rotations, and the button is built once and reused.
        if (closeable && getChildCount() > 0 && indexOfChild(closeBtn) < 0) {
            if (closeBtn == null) {
                closeBtn = new ImageView(getContext());
                closeBtn.setBackgroundDrawable(new BitmapDrawable(getClass().getResourceAsStream("/assets/close_ad_btn.png")));
                closeBtn.setOnClickListener(this);
            }
            // 20 dp in pixels, e.g. density 2.0 gives 40 px.
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_PARENT_TOP);
            // Added after the ad view, so it draws on top of it.
            addView(closeBtn, params);
        }
    }

    public void updateInterface(AdViewAdapter adapter, AdViewManager.AdapterCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // A stopped, hidden slot ends the banner manager's rotation.
        removeAllViews();
        setVisibility(GONE);
        if (adapter != null) {
            adapter.setBannerStop(true);
        }
        // The manager may have been collected; then no close callback is sent.
        AdViewManager manager = managerRef.get();
        if (callback != null && manager != null && activeRation != null) {
            callback.onAdClosed(manager, activeRation, activeRation.suffixKey);
        }
    }
}
