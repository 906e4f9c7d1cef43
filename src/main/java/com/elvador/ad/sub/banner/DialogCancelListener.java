/*
 * Runs when the ad dialog is cancelled. It restores the orientation that DialogShowListener saved,
 * then tells the owner's callback, if there is one, that the ad closed. The stored context must be
 * an Activity, or the cast throws.
 */
package com.elvador.ad.sub.banner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private AdBannerView owner;
    private Context context;

	DialogCancelListener(AdBannerView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		((Activity) this.context).setRequestedOrientation(this.owner.originalOrientation);

		if(this.owner.callback != null) {
			this.owner.callback.onAdClose(this.owner);
		}
	}

}
