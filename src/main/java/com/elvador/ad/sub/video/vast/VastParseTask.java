package com.elvador.ad.sub.video.vast;

import com.elvador.ad.sub.video.net.UrlTracker;
import com.elvador.ad.sub.video.vast.parser.VastParser;

final class VastParseTask implements Runnable {
    private VastController view;

    private String vastUrl;

    VastParseTask(VastController view, String vasturl) {
        this.view = view;
        this.vastUrl = vasturl;
    }

    @Override
    public final void run() {
        int errorcode;
        UrlTracker tracker = new UrlTracker(this.view.context);
        VastParser parser = new VastParser(tracker);
        errorcode = parser.parse(this.vastUrl);
        if (errorcode == 0) {
            view.vastModels = parser.getModels();
            view.cacheMedia();
        } else {
            view.handleError(errorcode);
        }
    }
}
