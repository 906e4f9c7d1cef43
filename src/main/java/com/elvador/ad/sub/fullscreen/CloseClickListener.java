/*
 * Handles a click on the close button. It cancels the fullscreen dialog if that dialog is showing,
 * and dismisses the other dialog if it is showing. It reports onAdClose directly only when neither
 * dialog was showing.
 */
package com.elvador.ad.sub.fullscreen;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  private AdView ad;

  CloseClickListener(AdView ad) {
    this.ad = ad;
  }

  @Override
  public final void onClick(View view) {
    // Records whether the fullscreen dialog was actually cancelled here; it is false when that
    // dialog is null or hidden.
    boolean cancelled = true;
    if (this.ad.fullscreenDialog == null || !this.ad.fullscreenDialog.isShowing()) {
      cancelled = false;
    } else {
      this.ad.fullscreenDialog.cancel();
    }
    if (this.ad.dialog != null && this.ad.dialog.isShowing()) {
      this.ad.dialog.dismiss();
    } else if (!cancelled) {
      if (this.ad.listener != null) {
        this.ad.listener.onAdClose(this.ad);
      }
    }
  }
}
