/*
 * Callbacks for native ad results, failures and download status changes.
 */
package com.elvador.ad.sub.listener;

import java.util.List;

public interface NativeAdListener {

    void onNativeAdReceived(List resultList);

    void onNativeAdReceiveFailed(String errorMsg);

    void onDownloadStatusChange(int downloadStatus);
}
