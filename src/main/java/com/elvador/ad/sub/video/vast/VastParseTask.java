/*
 * Parses the VAST document at the given URL off the calling thread. On success it hands the models
 * to the controller and starts media caching; otherwise it reports the parser's error code.
 */
package com.elvador.ad.sub.video.vast;

import com.elvador.ad.sub.video.net.UrlTracker;
import com.elvador.ad.sub.video.vast.parser.VastParser;

final class VastParseTask implements Runnable {
    private VastController controller;

    private String vastUrl;

    VastParseTask(VastController controller, String vastUrl) {
        this.controller = controller;
        this.vastUrl = vastUrl;
    }

    @Override
    public final void run() {
        int errorcode;
        UrlTracker tracker = new UrlTracker(this.controller.context);
        VastParser parser = new VastParser(tracker);
        errorcode = parser.parse(this.vastUrl);
        // An error code of 0 means success; vastModels must be set before cacheMedia() reads it.
        if (errorcode == 0) {
            controller.vastModels = parser.getModels();
            controller.cacheMedia();
        } else {
            controller.handleError(errorcode);
        }
    }
}
