/*
 * Callbacks for a video ad's receipt, readiness, playback start and end, close and failure.
 */
package com.elvador.ad.interfaces;

public interface AdViewVideoListener {

	void onAdClose(String uuid);

	void onAdFailed(String uuid);

	void onAdPlayEnd(String uuid, Boolean success);

	void onAdPlayStart(String uuid);

	void onAdReady(String uuid);

	void onAdRecieved(String uuid);
}
