/*
 * Turns local download-status broadcasts into messages of kind 2 on the loader's result handler.
 * Each message carries a code in arg1, so the listener is told of the change on the main thread.
 */
package com.elvador.ad.sub.nativead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class DownloadStatusReceiver extends BroadcastReceiver {
    private NativeAdLoader loader;

    DownloadStatusReceiver(NativeAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Message message = new Message();
        message.what = 2;
        // Each of the three registered actions maps to its own arg1 code: 8, 4 or 16. Any other
        // action sends nothing.
        if (intent.getAction().equals("download_status_downloaded")) {
            message.arg1 = 8;
            loader.resultHandler.sendMessage(message);
        } else if (intent.getAction().equals("download_status_downloading")) {
            message.arg1 = 4;
            loader.resultHandler.sendMessage(message);
        } else if (intent.getAction().equals("download_status_status")) {
            message.arg1 = 16;
            loader.resultHandler.sendMessage(message);
        }
    }
}
