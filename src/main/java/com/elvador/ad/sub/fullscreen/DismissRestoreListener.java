/*
 * Handles dismissal of the ad dialog along the same path as the cancel handler. It restores the
 * orientation saved on show, reports the close to the ad listener, and then releases the web
 * views. The secondary view is detached with the container, blanked, emptied and destroyed. The
 * primary view is also removed from the container before it is destroyed. Exceptions during
 * teardown are discarded without logging.
 */
package com.elvador.ad.sub.fullscreen;

import android.app.Activity;
import android.view.ViewGroup;
import com.elvador.ad.sub.dialog.AdDialog.DismissListener;

final class DismissRestoreListener implements DismissListener {
  private AdView ad;
  private Activity activity;

  DismissRestoreListener(AdView ad, Activity activity) {
    this.ad = ad;
    this.activity = activity;
  }

  @Override
  public final void onDismiss() {
    this.activity.setRequestedOrientation(this.ad.originalOrientation);
    if (this.ad.listener != null) {
      this.ad.listener.onAdClose(this.ad);
    }
    try {
      if (this.ad.webContainer != null) {
        if (this.ad.webContainer.getSecondaryWebView() != null) {
          ((ViewGroup) this.ad.webContainer.getParent()).removeView(this.ad.webContainer);
          this.ad.webContainer.getSecondaryWebView().loadUrl("about:blank");
          this.ad.webContainer.getSecondaryWebView().removeAllViews();
          this.ad.webContainer.getSecondaryWebView().destroy();
        }
        if (this.ad.webContainer.getWebView() != null) {
          // The secondary branch may already have detached the container, hence the parent check.
          if (this.ad.webContainer.getParent() != null) {
            ((ViewGroup) this.ad.webContainer.getParent()).removeView(this.ad.webContainer);
          }
          this.ad.webContainer.getWebView().loadUrl("about:blank");
          this.ad.webContainer.getWebView().removeAllViews();
          this.ad.webContainer.removeView(this.ad.webContainer.getWebView());
          this.ad.webContainer.getWebView().destroy();
        }
      }
    } catch (Exception e) {
    }
  }
}
