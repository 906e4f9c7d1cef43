/*
 * Handles cancelling the fullscreen ad dialog. It restores the activity orientation that was saved
 * when the dialog was shown, reports the close to the ad listener, and then releases the web
 * container. The secondary web view is released first and the primary one second. Each is
 * detached, pointed at a blank page, emptied of children, removed and destroyed. Exceptions during
 * teardown are printed and swallowed, so onAdClose has already run by the time teardown can fail.
 */
package com.elvador.ad.sub.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

final class CancelRestoreListener implements DialogInterface.OnCancelListener {
  private AdView ad;
  private Context context;

  CancelRestoreListener(AdView ad, Context context) {
    this.ad = ad;
    this.context = context;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    ((Activity) this.context).setRequestedOrientation(this.ad.originalOrientation);
    if (this.ad.listener != null) {
      this.ad.listener.onAdClose(this.ad);
    }
    try {
      if (this.ad.webContainer != null) {
        if (this.ad.webContainer.getSecondaryWebView() != null) {
          ((ViewGroup) this.ad.webContainer.getParent()).removeView(this.ad.webContainer);
          // Loading a blank page before destroy replaces whatever content the view was still
          // running.
          this.ad.webContainer.getSecondaryWebView().loadUrl("about:blank");
          this.ad.webContainer.getSecondaryWebView().removeAllViews();
          this.ad.webContainer.removeView(this.ad.webContainer.getSecondaryWebView());
          this.ad.webContainer.getSecondaryWebView().destroy();
        }
        if (this.ad.webContainer.getWebView() != null) {
          // The secondary branch may already have detached the container, so the parent is checked
          // before it is removed again.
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
      e.printStackTrace();
    }
  }
}
