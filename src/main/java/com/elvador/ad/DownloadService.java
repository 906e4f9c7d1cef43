package com.elvador.ad;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvador.ad.sub.util.AdUtils;

/**
 * Downloads the file in extra "adview_url" (an app package) and opens it for installing. Tells
 * of its progress by local broadcasts: download_status_downloading when it starts,
 * download_status_downloaded when done, download_status_status when the download failed.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.sendBroadcast(new Intent("download_status_downloading"));
        String path = (String) AdUtils.resolveAsset(this, intent.getStringExtra("adview_url"), 1);
        if (path == null) {
            broadcasts.sendBroadcast(new Intent("download_status_status"));
            return;
        }
        broadcasts.sendBroadcast(new Intent("download_status_downloaded"));
        AdUtils.installPackage(this, path);
    }
}
