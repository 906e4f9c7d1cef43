/*
 * Click handler for banners other than type 4: it acts only when the ad has button text and both
 * named components are reported available, then opens the target directly with no button text when
 * the page size is 1, or otherwise goes through handleClick, which also sends the click report and
 * callback.
 */
package com.elvador.ad.sub.banner;

import android.view.View;

import com.elvador.ad.sub.util.AdUtils;

final class AdClickListener implements View.OnClickListener {
    private AdBannerView2 owner;

    AdClickListener(AdBannerView2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.adInfo.getAdButtonText() != null
                && AdUtils.isComponentAvailable(owner.getContext(),
                "com.elvador.ad.DownloadService", 4)
                && AdUtils.isComponentAvailable(owner.getContext(),
                "com.elvador.ad.AdviewWebView", 1)) {
            if (owner.adConfig.getPageSize() == 1) {
                owner.launchTargetDirectly(owner.getContext(), owner.adInfo, null, true);
            } else {
                owner.handleClick(null, -2, -2, null);
            }
        }
    }
}
