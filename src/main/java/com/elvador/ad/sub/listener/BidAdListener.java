/*
 * Callbacks an ad manager sends over an ad's life: request result, click, display, close, asset
 * readiness and a custom action hook. In this program AdBannerView calls onReceivedAd,
 * onConnectFailed, onAdClicked and onAdClose.
 */
package com.elvador.ad.sub.listener;

import android.view.ViewGroup;

import com.elvador.ad.sub.AdManager;

public interface BidAdListener {

	/** 广告请求成功 */
	void onReceivedAd(AdManager adViewManager);
	
	/** 广告请求失败 */
	void onConnectFailed(AdManager adViewManager, String message);
	
	/** 广告被点击 */
	void onAdClicked(AdManager adViewManager);
	
	/** 广告界面显示 */
	void onDisplayed(AdManager adViewManager);
	
	/** 广告界面关闭 */
	void onAdClose(AdManager adViewManager);
	
	/** 用户关闭广告 */
	void onAdClosedByUser(AdManager adViewManager);
	
	/** 广告资源下载成功 */
	void onAdReady(AdManager adViewManager);
	
	/** 回调用户自定义的方法 */
	void onAdNotifyCustomCallback(ViewGroup parentLayout, int actionType, int adType);
}
