/*
 * Turns a finger lift on a type 4 ad's template web view into an ad click. When the button text is
 * present and both named components are available, a page size of 1 opens the target directly, and
 * any other size goes through handleClick.
 */
package com.elvador.ad.sub.banner;

import android.view.MotionEvent;
import android.view.View;

import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.obj.AdInfo;

final class AdTouchListener implements View.OnTouchListener {

	private AdBannerView owner = null;
	private AdInfo ad = null;
	
	AdTouchListener(AdBannerView owner, AdInfo ad) {
		this.owner = owner;
		this.ad = ad;
	}
	
	/**
	 * Returns false so the web view still handles the touch itself.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			String url = this.ad.getAdButtonText();
			if(url != null) {
				if(AdUtils.isComponentAvailable(this.owner.getContext(), "com.elvador.ad.DownloadService", 4)
						&& AdUtils.isComponentAvailable(this.owner.getContext(), "com.elvador.ad.AdviewWebView", 1)) {
					if(this.owner.adConfig.getPageSize() == 1) {
						this.owner.launchTargetDirectly(this.owner.getContext(), this.owner.adInfo, url, true);
					}
					else {
						this.owner.handleClick(null, -2, -2, null);
					}
				}
			}
			break;
		}
		
		return false;
	}

}
