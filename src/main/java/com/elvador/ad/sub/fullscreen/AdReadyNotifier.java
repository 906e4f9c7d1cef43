/*
 * Runs the loader's ready step: it tells the loader's callback, if one is set, that the ad is
 * ready. It then calls loadAd when the loader's loaded flag is still false.
 */
package com.elvador.ad.sub.fullscreen;

final class AdReadyNotifier implements Runnable {
  private AdLoader loader;

  AdReadyNotifier(AdLoader adLoader) {
    this.loader = adLoader;
  }

  @Override
  public final void run() {
    if (this.loader.callback != null) {
      this.loader.callback.onAdReady(this.loader);
    }
    if (!this.loader.loaded) {
      this.loader.loadAd();
    }
  }
}
