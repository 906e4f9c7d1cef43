package com.elvador.ad.interfaces;

import java.util.List;

/**
 * 广告数据监听
 */
public interface AdViewDataListener {

    /**
     * 获得最新结果，失败
     */
    void onAdFailed(String error);

    /**
     * 获得最新结果
     */
    void onAdsLoaded(List adConfigs);

    /**
     * 更新获得最新结果
     */
    void onAdsUpdated(List adConfigs);
}
