/*
 * Single-method callback that receives a progress value as an int size.
 */
package com.elvador.ad.sub.listener;

public interface StatusListener {

	void onProgress(int size);

}
