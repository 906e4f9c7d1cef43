/*
 * Listens for status reports and closes the ad's dialogs when an expired ad reports status 0.
 */
package com.elvador.ad.sub.fullscreen;

import com.elvador.ad.sub.listener.StatusListener;
import com.elvador.ad.sub.obj.AdInfo;

final class ExpiryCheckListener implements StatusListener {
  private AdView ad;
  private AdInfo adInfo;

  ExpiryCheckListener(AdView ad, AdInfo adInfo) {
    this.ad = ad;
    this.adInfo = adInfo;
  }

  @Override
  public final void onProgress(int status) {
    // Ads older than 20 minutes are dismissed
    if (status == 0 && System.currentTimeMillis() - this.adInfo.getLoadTime() > 1200000) {
      // E.g. an ad loaded at time t is dismissed by any status-0 report arriving after t +
      // 1,200,000 ms. Other status values are ignored.
      this.ad.dismissDialogs();
    }
  }
}
