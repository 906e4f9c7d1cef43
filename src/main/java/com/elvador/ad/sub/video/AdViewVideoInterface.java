package com.elvador.ad.sub.video;

/**
 * What happens to a video ad, from its arrival to its close.
 */
public interface AdViewVideoInterface {
    void onFailedReceivedVideo(String reason);

    void onPlayedError(String reason);

    void onReceivedVideo(String mediaUrl);

    void onVideoClosed();

    void onVideoFinished();

    void onVideoReady();

    void onVideoStartPlayed();
}
