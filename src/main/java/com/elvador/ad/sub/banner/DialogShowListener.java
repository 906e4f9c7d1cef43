/*
 * Runs each time the ad dialog appears. It sends the display report, saves the activity's
 * requested orientation into the owner, then locks the orientation to the current rotation until
 * DialogCancelListener restores it.
 */
package com.elvador.ad.sub.banner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Surface;

final class DialogShowListener implements DialogInterface.OnShowListener {

	private AdBannerView owner;
	private Context context;
	
	DialogShowListener(AdBannerView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public final void onShow(DialogInterface dialog) {
		this.owner.reportDisplay();
        this.owner.originalOrientation = ((Activity) this.context).getRequestedOrientation();
        // Each quarter turn maps to one fixed orientation: for example, ROTATION_90 gives
        // landscape and ROTATION_180 gives reverse portrait. The context is cast to Activity each
        // time.
        switch(((Activity) this.context).getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0:
        	((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	break;
        case Surface.ROTATION_90:
        	((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	break;
        case Surface.ROTATION_180:
        	((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        	break;
        case Surface.ROTATION_270:
        	((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        	break;
        }
	}

}
