/*
 * Callbacks for a spread ad's lifecycle, plus a notify callback that passes a ViewGroup and x and
 * y values.
 */
package com.elvador.ad.interfaces;

import android.view.ViewGroup;

public interface AdViewSpreadListener {

	void onAdClick(String uuid);

	void onAdClose(String uuid);

	void onAdDisplay(String uuid);

	void onAdFailed(String uuid);

	void onAdRecieved(String uuid);

	void onAdSpreadNotifyCallback(String uuid, ViewGroup viewGroup, int x, int y);
}
