/*
 * Posted from onAttachedToWindow, it runs on the UI thread, calls onAdReady, then tries
 * notifyShown, which isFinished never blocks.
 */
package com.elvador.ad.sub.banner;

final class ReadyRunnable implements Runnable {

    private AdBannerView2 owner;

    ReadyRunnable(AdBannerView2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.callback != null)
            owner.callback.onAdReady(this.owner);

        if (!AdBannerView2.isFinished(owner))
            owner.notifyShown();

    }
}
