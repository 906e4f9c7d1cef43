/*
 * Close-box click handler that cancels the owner's dialog when it is showing, which in turn fires
 * DialogCancelListener.
 */
package com.elvador.ad.sub.banner;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	private AdBannerView owner = null;
	
	CloseClickListener(AdBannerView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if(this.owner.dialog != null && this.owner.dialog.isShowing()) {
			this.owner.dialog.cancel();
		}
	}

}
