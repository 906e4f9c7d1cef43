/*
 * Used by the ad view: after the base listener handles a touch, it writes the touch position, cut
 * to int, into the tracked AdInfo as both the down point and the up point. The second AdInfo
 * receives the coordinates, while the first goes to the base listener.
 */
package com.elvador.ad.sub.fullscreen;

import android.content.Context;
import android.view.MotionEvent;
import com.elvador.ad.sub.obj.AdConfig;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;
import com.elvador.ad.sub.touch.TouchHandler.BaseTouchListener;

final class TouchRecorder extends BaseTouchListener {
  private AdInfo adInfo;

  TouchRecorder(AdView adView, Context context, AdInfo baseInfo, AdConfig adConfig, TouchConfig touchConfig, AdInfo trackedInfo) {
    super(context, baseInfo, adConfig, touchConfig);
    this.adInfo = trackedInfo;
  }

  @Override
  public final void onTouch(MotionEvent motionEvent) {
    super.onTouch(motionEvent);
    // There is no guard here, so a null trackedInfo throws out of onTouch after super has already
    // run.
    this.adInfo.setDownX(Integer.valueOf((int) motionEvent.getX()));
    this.adInfo.setDownY(Integer.valueOf((int) motionEvent.getY()));
    this.adInfo.setUpX(Integer.valueOf((int) motionEvent.getX()));
    this.adInfo.setUpY(Integer.valueOf((int) motionEvent.getY()));
  }
}
