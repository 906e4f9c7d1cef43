/*
 * Callbacks for native ads: failure, a received object list, and status changes.
 */
package com.elvador.ad.interfaces;

import java.util.ArrayList;

public interface AdViewNativeListener {

	void onAdFailed(String uuid);

	void onAdRecieved(String uuid, ArrayList arrNativeObj);

	void onAdStatusChanged(String uuid, int status);
}
