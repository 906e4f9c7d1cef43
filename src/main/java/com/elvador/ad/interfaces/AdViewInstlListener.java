/*
 * Callbacks for an instl ad's click, dismissal, display, failure and receipt.
 */
package com.elvador.ad.interfaces;

public interface AdViewInstlListener {

	void onAdClick(String uuid);

	void onAdDismiss(String uuid);

	void onAdDisplay(String uuid);

	void onAdFailed(String uuid);

	void onAdRecieved(String uuid);

}
