/*
 * After the base listener handles a touch, records the touch position in the controller's shared
 * adInfo as both the up point and the down point. Coordinates are cut to whole pixels; e.g. x
 * 123.8 is stored as 123.
 */
package com.elvador.ad.sub.fullscreen;

import android.content.Context;
import android.view.MotionEvent;
import com.elvador.ad.sub.obj.AdConfig;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;
import com.elvador.ad.sub.touch.TouchHandler.BaseTouchListener;

final class ControllerTouchRecorder extends BaseTouchListener {
  private TouchController controller;

  ControllerTouchRecorder(TouchController.TouchEventSource touchEventSource, Context context, AdInfo adInfo, AdConfig adConfig, TouchConfig touchConfig, TouchController touchController) {
    super(context, adInfo, adConfig, touchConfig);
    this.controller = touchController;
  }

  @Override
  public final void onTouch(MotionEvent motionEvent) {
    super.onTouch(motionEvent);
    // All four values come from one event, so the up and down pairs always match. They are written
    // to the controller's adInfo, not the adInfo given to super.
    this.controller.adInfo.setUpX(Integer.valueOf((int) motionEvent.getX()));
    this.controller.adInfo.setUpY(Integer.valueOf((int) motionEvent.getY()));
    this.controller.adInfo.setDownX(Integer.valueOf((int) motionEvent.getX()));
    this.controller.adInfo.setDownY(Integer.valueOf((int) motionEvent.getY()));
  }
}
