/*
 * When the ad dialog is shown, first runs the ad's readiness check with its stored data, config
 * and request. It then saves the activity's requested orientation into the ad and locks the
 * orientation to the display's current rotation. The cancel and dismiss handlers restore that
 * saved value when the ad closes.
 */
package com.elvador.ad.sub.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Surface;

final class ShowOrientationListener implements DialogInterface.OnShowListener {
  private AdView ad;
  private Context context;

  ShowOrientationListener(AdView ad, Context context) {
    this.ad = ad;
    this.context = context;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    this.ad.checkReady(this.ad.adData, this.ad.adConfig, this.ad.adRequest);
    // This read must come before any setRequestedOrientation below; otherwise the locked
    // orientation would be saved in place of the app's own.
    this.ad.originalOrientation = ((Activity) this.context).getRequestedOrientation();
    // Lock the screen to its current rotation while the ad is shown
    switch (((Activity) this.context).getWindow().getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_0:
        ((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return;
      // Rotation 90 maps to plain landscape and rotation 270 to reverse landscape.
      case Surface.ROTATION_90:
        ((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return;
      case Surface.ROTATION_180:
        ((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        return;
      case Surface.ROTATION_270:
        ((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        return;
      // For an unrecognised rotation value, the orientation is saved but left unlocked.
      default:
        return;
    }
  }
}
