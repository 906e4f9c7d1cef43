/*
 * Callbacks for a banner ad's click, close, display, failure and readiness.
 */
package com.elvador.ad.interfaces;

public interface AdViewBannerListener {

	void onAdClick(String uuid);

	void onAdClose(String uuid);

	void onAdDisplay(String uuid);

	void onAdFailed(String uuid);

	void onAdReady(String uuid);

}
