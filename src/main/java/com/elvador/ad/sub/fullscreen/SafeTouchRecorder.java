/*
 * Lets the base listener handle a touch, then copies the touch position, cut to int, into the
 * tracked AdInfo as both the down point and the up point. Unlike the other recorders, it swallows
 * any exception thrown while writing the coordinates, so touch handling carries on.
 */
package com.elvador.ad.sub.fullscreen;

import android.content.Context;
import android.view.MotionEvent;
import com.elvador.ad.sub.obj.AdConfig;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;
import com.elvador.ad.sub.touch.TouchHandler.BaseTouchListener;

final class SafeTouchRecorder extends BaseTouchListener {
  private AdInfo adInfo;

  SafeTouchRecorder(AdLoader adLoader, Context context, AdInfo baseInfo, AdConfig adConfig, TouchConfig touchConfig, AdInfo trackedInfo) {
    super(context, baseInfo, adConfig, touchConfig);
    this.adInfo = trackedInfo;
  }

  @Override
  public final void onTouch(MotionEvent motionEvent) {
    super.onTouch(motionEvent);
    // The super call sits before and outside the try, so its exceptions still propagate; only the
    // coordinate writes are guarded.
    try {
      this.adInfo.setDownX(Integer.valueOf((int) motionEvent.getX()));
      this.adInfo.setDownY(Integer.valueOf((int) motionEvent.getY()));
      this.adInfo.setUpX(Integer.valueOf((int) motionEvent.getX()));
      this.adInfo.setUpY(Integer.valueOf((int) motionEvent.getY()));
    } catch (Exception e) {
    }
  }
}
