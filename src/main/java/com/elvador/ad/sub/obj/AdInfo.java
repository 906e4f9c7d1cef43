/*
 * Carries one ad as a serializable set of fields: creative text and images, icon and video
 * addresses, click, impression and tracking URLs, sizes, timing values, request ids and the raw
 * maps and arrays a loader attaches. Loaders fill it through setters, several of which are aliases
 * that write a field another setter also writes, so the last call wins. copyOf builds a shallow
 * duplicate of most fields declared before it, and getClickTarget is the one accessor that derives
 * its result instead of returning a field. Setters taking a reference store it as given, null
 * included, with no validation.
 */
package com.elvador.ad.sub.obj;

import java.io.Serializable;
import java.util.HashMap;

public final class AdInfo implements Serializable {

    private String adImageUrl = null; // 广告图片地址
    private String adText = null; // 广告文本
    private String adImagePath = null; // 广告图片路径
    private String adButtonText = null; // 广告按钮
    private String adCoverUrl = null; // 广告背景图地址
    private String adTitle = null; // 广告标题
    private String adInfo = null; // 广告信息描述
    private Integer adType = 0; // 广告类型
    private String adIconPath = null; // 广告图标路径
    private String adIconUrl = null; // 广告icon地址
    private String adBrand = null; // 广告品牌名
    private String adStyle = null; // 广告样式
    private String titleColor = null; // 标题文字颜色
    private String adTag = null; // 广告标签
    private String adPosition = null; // 广告位置
    private String adCategory = null; // 广告类别
    private String adBaseUrl = null; // 广告资源基础地址
    private String targetUrl = null; // 广告目标地址
    /**
     * Starts at 0 and is carried across by copyOf, so a duplicate starts with the source's count.
     */
    private Integer showCount = 0;
    private String clickUrl = null; // 广告点击地址
    private String impressionUrl = null; // 广告展示地址
    private Integer clickType = 0; // 广告点击类型
    private String downloadUrl = null; // 广告下载地址
    private String deeplinkUrl = null; // 广告deeplink地址

    private String trackingUrl = null; // 广告跟踪地址
    /**
     * getClickTarget unboxes this: the default 0 sends clicks to targetUrl, and a null stored
     * through setActionType makes that call throw NullPointerException.
     */
    private Integer actionType = 0; // 广告跳转类型
    private String pkgName = null; // 应用包名
    private String appKey = null; // 广告请求key
    private String adTemplate = null; // 广告模板
    /**
     * Defaults to 50 and is the same field setAdHeight writes, so getCloseDelay returns whichever
     * of setCloseDelay and setAdHeight ran last.
     */
    private Integer closeDelay = 50;
    private Integer adWidth = 320; // 广告尺寸
    /**
     * Both bounds default to -1 rather than 0, so an unset bound differs from a real zero; copyOf
     * carries them over unchanged.
     */
    private Integer maxWidth = -1;
    private Integer maxHeight = -1;
    private String adSizeKey = null; // 广告尺寸标识
    /**
     * A boxed number copied by copyOf; getClickArea and setClickArea do not touch it but work on
     * the clickRect string further down.
     */
    private Integer clickArea = 0;
    private String posId = null; // 广告位置
    private Integer pageIndex = 1;
    private String fillType = null; // 填充类型
    private String cacheKey = null; // 缓存key
    /**
     * Held by reference: setExtraParams keeps the caller's map and getExtraParams hands back that
     * same object, so an edit through either, or through a copyOf duplicate, is seen by every
     * holder.
     */
    private HashMap extraParams = null; // 额外参数
    private HashMap headers = null; // 头信息
    private Integer bidPrice = 0; // 竞价价格
    private Integer pageSize = 0; // 列表大小
    private String requestId = null;
    /**
     * Written by setExpireTime and also by setCacheExpireTime, which autoboxes its long into this
     * same field.
     */
    private Long expireTime = 0L; // 过期时间
    /**
     * Starts at 2; setRetryCount changes it only on this instance, and a copyOf duplicate begins
     * again at 2.
     */
    private Integer retryCount = 2; // 重试次数
    private Integer loadMode = 0; // 广告加载模式
    private String appId = null; // 应用id
    private Integer shakeLevel = 0; // 震动强度
    private Integer gravity = 0;
    private Integer fontSize = 0;
    /**
     * Boxed, 2 until setOrientation runs; this Integer is unrelated to the String orientation that
     * TouchConfig keeps.
     */
    private Integer orientation = 2;
    /**
     * The image and video sizes and times from here down to skipDelay default to -1 until their
     * setters run, distinct from a real 0.
     */
    private Integer imageWidth = -1; // 图片宽度
    private Integer imageHeight = -1; // 图片高度
    private Integer videoWidth = -1; // 视频宽度
    private Integer videoHeight = -1; // 视频高度
    private Integer videoDuration = -1; // 视频时长
    private Integer playTime = -1; // 播放时长
    private Integer skipTime = -1;
    private Integer skipDelay = -1;
    /**
     * Null until setNativeAd runs; copyOf shares the same object rather than duplicating it.
     */
    private NativeAdBean nativeAd; // 原生广告数据
    /**
     * A primitive, so unlike the boxed fields it cannot hold null; it holds -1 until setLoadTime
     * runs.
     */
    private long loadTime = -1;


    /**
     * The fields from adId to tagList have no initializer, so the references start null and
     * mediaType starts at 0.
     */
    private String adId;
    private String adCreative; // 广告创意信息
    /**
     * The arrays are stored and returned as the same objects, so writing into an array obtained
     * from a getter changes this ad and any copyOf duplicate.
     */
    private String[] imageUrls; // 图片地址列表
    private String[] videoUrls; // 视频地址列表
    private String[] trackUrls; // 跟踪地址列表
    private String adLogo; // 广告logo地址
    private String adLabel; // 广告标签
    private int mediaType;
    private String[] tagList; //  广告标签
    private int timeoutSec = 30; // 广告超时时间
    /**
     * Starts as an empty string rather than null, so getExtraInfo is non-null until
     * setExtraInfo(null) runs.
     */
    private String extraInfo = ""; // 额外信息

    // retryCount is not copied
    public static AdInfo copyOf(AdInfo adInfo) {
        // Starting from a fresh instance means any field not assigned below keeps its declared
        // default: besides retryCount, that covers every field declared after this method, so the
        // copy has urlOpenFlag 1, cnl 2, and null or 0 in the touch, delay-map, button, splash,
        // download and click-rect fields. A field added to the class must be assigned here to
        // survive a copy, and a null argument throws NullPointerException at the first read.
        AdInfo newAdItem = new AdInfo();
        newAdItem.showCount = adInfo.showCount;
        newAdItem.adBrand = adInfo.adBrand;
        newAdItem.adCategory = adInfo.adCategory;
        newAdItem.adIconUrl = adInfo.adIconUrl;
        newAdItem.closeDelay = adInfo.closeDelay;
        newAdItem.adIconPath = adInfo.adIconPath;
        newAdItem.adStyle = adInfo.adStyle;
        newAdItem.adInfo = adInfo.adInfo;
        newAdItem.adPosition = adInfo.adPosition;
        newAdItem.adButtonText = adInfo.adButtonText;
        newAdItem.impressionUrl = adInfo.impressionUrl;
        newAdItem.clickUrl = adInfo.clickUrl;
        newAdItem.adImagePath = adInfo.adImagePath;
        newAdItem.clickType = adInfo.clickType;
        newAdItem.adCoverUrl = adInfo.adCoverUrl;
        newAdItem.adTag = adInfo.adTag;
        newAdItem.adText = adInfo.adText;
        newAdItem.titleColor = adInfo.titleColor;
        newAdItem.adType = adInfo.adType;
        newAdItem.adWidth = adInfo.adWidth;
        newAdItem.maxWidth = adInfo.maxWidth;
        newAdItem.maxHeight = adInfo.maxHeight;
        newAdItem.clickArea = adInfo.clickArea;
        newAdItem.expireTime = adInfo.expireTime;
        newAdItem.cacheKey = adInfo.cacheKey;
        newAdItem.deeplinkUrl = adInfo.deeplinkUrl;
        newAdItem.downloadUrl = adInfo.downloadUrl;
        newAdItem.actionType = adInfo.actionType;
        newAdItem.pageSize = adInfo.pageSize;
        newAdItem.trackingUrl = adInfo.trackingUrl;
        newAdItem.fillType = adInfo.fillType;
        // Both maps are shared, not cloned: after the copy both ads point at the same HashMap
        // objects.
        newAdItem.headers = adInfo.headers; // 头信息
        newAdItem.extraParams = adInfo.extraParams; // 额外参数
        newAdItem.adBaseUrl = adInfo.adBaseUrl;
        newAdItem.adImageUrl = adInfo.adImageUrl;
        newAdItem.appKey = adInfo.appKey;
        newAdItem.pkgName = adInfo.pkgName;
        newAdItem.posId = adInfo.posId;
        newAdItem.requestId = adInfo.requestId;
        newAdItem.pageIndex = adInfo.pageIndex;
        newAdItem.bidPrice = adInfo.bidPrice;
        newAdItem.targetUrl = adInfo.targetUrl;
        newAdItem.adTitle = adInfo.adTitle;
        newAdItem.adSizeKey = adInfo.adSizeKey;

        newAdItem.loadMode = adInfo.loadMode; // 广告加载模式
        newAdItem.adTemplate = adInfo.adTemplate;
        newAdItem.gravity = adInfo.gravity;
        newAdItem.appId = adInfo.appId;
        newAdItem.shakeLevel = adInfo.shakeLevel;
        newAdItem.fontSize = adInfo.fontSize;
        newAdItem.orientation = adInfo.orientation;
        newAdItem.playTime = adInfo.playTime;
        newAdItem.videoDuration = adInfo.videoDuration;
        newAdItem.videoWidth = adInfo.videoWidth;
        newAdItem.videoHeight = adInfo.videoHeight;
        newAdItem.imageWidth = adInfo.imageWidth;
        newAdItem.imageHeight = adInfo.imageHeight;
        newAdItem.skipDelay = adInfo.skipDelay;
        newAdItem.skipTime = adInfo.skipTime;
        // nativeAd and the arrays below are copied as references, so source and duplicate share
        // those objects.
        newAdItem.nativeAd = adInfo.nativeAd;
        newAdItem.loadTime = adInfo.loadTime;
        newAdItem.adId = adInfo.adId;
        newAdItem.adCreative = adInfo.adCreative;
        newAdItem.imageUrls = adInfo.imageUrls;
        newAdItem.videoUrls = adInfo.videoUrls;
        newAdItem.trackUrls = adInfo.trackUrls;
        newAdItem.adLogo = adInfo.adLogo;
        newAdItem.adLabel = adInfo.adLabel;
        newAdItem.mediaType = adInfo.mediaType;
        newAdItem.tagList = adInfo.tagList;
        newAdItem.timeoutSec = adInfo.timeoutSec;
        newAdItem.extraInfo = adInfo.extraInfo;

        return newAdItem;
    }

    public final void setTitleColor(String color) {
        this.titleColor = color;
    }

    public final void setAdCategory(String category) {
        this.adCategory = category;
    }

    public final void setAdBaseUrl(String baseUrl) {
        this.adBaseUrl = baseUrl;
    }

    public final long getLoadTime() {
        return loadTime;
    }

    public final NativeAdBean getNativeAd() {
        return nativeAd;
    }

    /**
     * Returns -1 until setSkipTime runs, or null after setSkipTime(null).
     */
    public final Integer getSkipTime() {
        return skipTime;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final HashMap getExtraParams() {
        return extraParams;
    }

    /**
     * Any long is stored, including the -1 the field starts with.
     */
    public final void setLoadTime(long j) {
        this.loadTime = j;
    }

    public final void setNativeAd(NativeAdBean nativeAdBean) {
        this.nativeAd = nativeAdBean;
    }

    public final void setSkipTime(Integer num) {
        this.skipTime = num;
    }

    /**
     * Accepts null, after which the field no longer holds the 0L default.
     */
    public final void setExpireTime(Long l) {
        this.expireTime = l;
    }

    public final void setExtraParams(HashMap hashMap) {
        this.extraParams = hashMap;
    }

    /**
     * Keeps the caller's array; tagList, adTag and adLabel are three separate fields, and setting
     * one leaves the others unchanged.
     */
    public final void setTagList(String[] strArr) {
        this.tagList = strArr;
    }

    /**
     * Returns the array itself, or null; the single trackingUrl string is a separate field.
     */
    public final String[] getTrackUrls() {
        return this.trackUrls;
    }

    public final int getTimeoutSec() {
        return timeoutSec;
    }

    public final Integer getSkipDelay() {
        return skipDelay;
    }

    public final String getAdLabel() {
        return adLabel;
    }

    public final HashMap getHeaders() {
        return headers;
    }

    public final void setSkipDelay(Integer num) {
        skipDelay = num;
    }

    public final void setHeaders(HashMap hashMap) {
        headers = hashMap;
    }

    public final void setTrackUrls(String[] strArr) {
        this.trackUrls = strArr;
    }

    public final String[] getImageUrls() {
        return this.imageUrls;
    }


    public final Integer getVideoDuration() {
        return videoDuration;
    }

    public final void setVideoDuration(Integer num) {
        this.videoDuration = num;
    }

    public final void setImageUrls(String[] strArr) {
        this.imageUrls = strArr;
    }

    public final String getAdCreative() {
        return adCreative;
    }

    public final String[] getVideoUrls() {
        return videoUrls;
    }

    public final Integer getPlayTime() {
        return playTime;
    }

    public final void setPlayTime(Integer num) {
        playTime = num;
    }

    public final void setVideoUrls(String[] strArr) {
        videoUrls = strArr;
    }

    public final String getAdId() {
        return adId;
    }

    public final Integer getImageWidth() {
        return imageWidth;
    }

    public final void setImageWidth(Integer num) {
        imageWidth = num;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final Integer getImageHeight() {
        return imageHeight;
    }

    public final void setImageHeight(Integer num) {
        imageHeight = num;
    }

    /**
     * Replacing the empty default with null makes getExtraInfo return null.
     */
    public final void setExtraInfo(String str) {
        extraInfo = str;
    }

    public final String getAdTemplate() {
        return adTemplate;
    }

    public final Integer getVideoWidth() {
        return videoWidth;
    }

    public final void setVideoWidth(Integer num) {
        videoWidth = num;
    }

    public final void setAdLabel(String str) {
        this.adLabel = str;
    }

    /**
     * Stores any int, zero and negative included, with no range check.
     */
    public final void setTimeoutSec(int i) {
        this.timeoutSec = i;
    }


    public final String getPkgName() {
        return pkgName;
    }


    public final Integer getVideoHeight() {
        return videoHeight;
    }

    public final void setVideoHeight(Integer num) {
        videoHeight = num;
    }

    public final void setAdLogo(String str) {
        adLogo = str;
    }

    public final void setMediaType(int i) {
        mediaType = i;
    }

    public final Integer getOrientation() {
        return orientation;
    }

    public final void setOrientation(Integer num) {
        orientation = num;
    }

    public final void setAdCreative(String str) {
        adCreative = str;
    }

    public final String getImpressionUrl() {
        return impressionUrl;
    }

    public final Integer getShakeLevel() {
        return shakeLevel;
    }

    public final void setShakeLevel(Integer num) {
        shakeLevel = num;
    }

    public final void setAdId(String str) {
        adId = str;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final Integer getGravity() {
        return gravity;
    }

    public final void setGravity(Integer num) {
        gravity = num;
    }

    public final void setRequestId(String str) {
        requestId = str;
    }

    public final String getDeeplinkUrl() {
        return deeplinkUrl;
    }


    public final Integer getLoadMode() {
        return loadMode;
    }

    public final void setLoadMode(Integer num) {
        loadMode = num;
    }

    public final void setAdTemplate(String str) {
        adTemplate = str;
    }

    public final String getTrackingUrl() {
        return trackingUrl;
    }

    public final Integer getBidPrice() {
        return bidPrice;
    }

    public final void setBidPrice(Integer num) {
        bidPrice = num;
    }

    public final void setPkgName(String str) {
        pkgName = str;
    }

    public final String getTargetUrl() {
        return targetUrl;
    }

    public final Integer getPageSize() {
        return pageSize;
    }

    public final void setPageSize(Integer num) {
        pageSize = num;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final void setAppKey(String str) {
        appKey = str;
    }

    public final String getAdImageUrl() {
        return adImageUrl;
    }

    public final Integer getRetryCount() {
        return retryCount;
    }

    /**
     * Accepts null, replacing the default 2 that a copyOf duplicate would start from.
     */
    public final void setRetryCount(Integer num) {
        retryCount = num;
    }

    /**
     * clickUrl is separate from targetUrl and downloadUrl, and getClickTarget never reads it.
     */
    public final void setClickUrl(String str) {
        clickUrl = str;
    }

    public final String getAdImagePath() {
        return adImagePath;
    }

    public final Integer getCloseDelay() {
        return closeDelay;
    }

    /**
     * Shares closeDelay with setAdHeight, so calling one after the other overwrites the first
     * value.
     */
    public final void setCloseDelay(Integer num) {
        closeDelay = num;
    }

    public final void setImpressionUrl(String str) {
        impressionUrl = str;
    }

    public final String getAdButtonText() {
        return adButtonText;
    }

    public final Integer getAdWidth() {
        return adWidth;
    }

    public final void setAdWidth(Integer num) {
        adWidth = num;
    }

    public final void setDownloadUrl(String str) {
        downloadUrl = str;
    }

    public final String getAdCoverUrl() {
        return adCoverUrl;
    }

    public final Integer getShowCount() {
        return showCount;
    }

    public final void setShowCount(Integer num) {
        showCount = num;
    }

    public final void setDeeplinkUrl(String str) {
        deeplinkUrl = str;
    }

    public final String getAdIconPath() {
        return adIconPath;
    }

    /**
     * Returns the boxed value: 0 by default, and null only after setAdType(null).
     */
    public final Integer getAdType() {
        return adType;
    }

    public final void setClickType(Integer num) {
        clickType = num;
    }

    public final void setTrackingUrl(String str) {
        trackingUrl = str;
    }

    public final String getAdIconUrl() {
        return adIconUrl;
    }

    public final String getAdBrand() {
        return adBrand;
    }

    public final void setActionType(Integer num) {
        actionType = num;
    }

    public final void setTargetUrl(String str) {
        targetUrl = str;
    }

    public final String getTitleColor() {
        return titleColor;
    }

    public final void setAdType(Integer num) {
        adType = num;
    }

    public final void setAdImageUrl(String str) {
        adImageUrl = str;
    }

    public final String getAdTag() {
        return adTag;
    }

    public final void setAdImagePath(String str) {
        adImagePath = str;
    }

    public final String getAdBaseUrl() {
        return adBaseUrl;
    }

    public final void setAdButtonText(String str) {
        adButtonText = str;
    }

    public final void setAdCoverUrl(String str) {
        adCoverUrl = str;
    }

    public final void setAdIconPath(String str) {
        adIconPath = str;
    }

    public final void setAdIconUrl(String str) {
        adIconUrl = str;
    }

    public final String getAdInfo() {
        return adInfo;
    }


    /**
     * Reads adLogo, the field setAdLogo writes; there is no separate logo-URL field.
     */
    public final String getAdLogoUrl() {
        return adLogo;
    }

    public final String getAdText() {
        return adText;
    }

    public final String getAdTitle() {
        return adTitle;
    }

    public final String getAppId() {
        return appId;
    }


    public final void setAdInfo(String str) {
        adInfo = str;
    }


    public final void setAdText(String str) {
        adText = str;
    }


    public final void setAdTitle(String str) {
        adTitle = str;
    }


    public final void setAppId(String str) {
        appId = str;
    }

    // Native and banner members read or set by NativeAdLoader and AdLoader; aliases share the field above.
    private Integer urlOpenFlag = 1;
    /**
     * Primitive, so it cannot be null; 2 until setCnl runs, and a copyOf duplicate always starts
     * at 2.
     */
    private int cnl = 2;
    /**
     * Both delay-URL maps are null until set and, like extraParams, are stored and returned by
     * reference.
     */
    private HashMap clickDelayUrls;
    private HashMap displayDelayUrls;
    /**
     * Touch coordinates are boxed and null until their setters run.
     */
    private Integer downX, downY, upX, upY;
    private String buttonColor, buttonTextColor, splashImageUrl, splashLinkUrl, interstitialImageUrl;
    private String developer, downloadSize, downloadProgress, fallback, showMonitorUrl, clickMonitorUrl, extType;
    /**
     * Primitive ints, so each is 0 until set and cannot be null.
     */
    private int downloadStatus, downloadDelay, minSdSpace, refreshTime, videoType;

    /**
     * Returns the same boxed value getClickTarget tests against 2.
     */
    public final Integer getActionType() {
        return actionType;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    // Where a click goes: the download for action type 2, else the link.
    public final String getClickTarget() {
        // Worked cases: actionType 2 returns downloadUrl even when that is null; the default 0, or
        // 1, or any other value returns targetUrl; a null actionType throws NullPointerException
        // from intValue.
        return actionType.intValue() == 2 ? downloadUrl : targetUrl;
    }

    /**
     * Writes targetUrl, the field setTargetUrl also sets and getTargetUrl and getClickTarget read.
     */
    public final void setLinkUrl(String str) {
        targetUrl = str;
    }

    /**
     * getPicUrl and setPicUrl read and write adImageUrl, shared with getAdImageUrl and
     * setAdImageUrl.
     */
    public final String getPicUrl() {
        return adImageUrl;
    }

    public final void setPicUrl(String str) {
        adImageUrl = str;
    }

    /**
     * Writes adIconUrl, the same field setAdIconUrl sets.
     */
    public final void setIconUrl(String str) {
        adIconUrl = str;
    }

    /**
     * Writes adButtonText, the same field setAdButtonText sets.
     */
    public final void setButtonText(String str) {
        adButtonText = str;
    }

    /**
     * Writes pkgName, so getPkgName returns whichever of setPackageName and setPkgName ran last.
     */
    public final void setPackageName(String str) {
        pkgName = str;
    }

    /**
     * The display-report accessors read and write impressionUrl, shared with getImpressionUrl and
     * setImpressionUrl.
     */
    public final String getDisplayReportUrl() {
        return impressionUrl;
    }

    public final void setDisplayReportUrl(String str) {
        impressionUrl = str;
    }

    /**
     * Autoboxes the long into expireTime, replacing anything setExpireTime stored.
     */
    public final void setCacheExpireTime(long time) {
        expireTime = time;
    }

    // The banners carry the height in closeDelay.
    public final void setAdHeight(Integer num) {
        // Replaces closeDelay's default of 50, or any value setCloseDelay stored, with the height.
        closeDelay = num;
    }

    /**
     * Reads trackingUrl, the field setTrackingUrl writes and getTrackingUrl returns.
     */
    public final String getAgentBaseUrl() {
        return trackingUrl;
    }

    /**
     * Returns 1 until setUrlOpenFlag runs, also on a copyOf duplicate, which does not carry the
     * flag.
     */
    public final Integer getUrlOpenFlag() {
        return urlOpenFlag;
    }

    public final void setUrlOpenFlag(Integer num) {
        urlOpenFlag = num;
    }

    public final int getCnl() {
        return cnl;
    }

    public final void setCnl(int i) {
        cnl = i;
    }

    public final HashMap getClickDelayUrls() {
        return clickDelayUrls;
    }

    public final void setClickDelayUrls(HashMap map) {
        clickDelayUrls = map;
    }

    public final HashMap getDisplayDelayUrls() {
        return displayDelayUrls;
    }

    public final void setDisplayDelayUrls(HashMap map) {
        displayDelayUrls = map;
    }

    public final void setDownX(Integer num) {
        downX = num;
    }

    public final void setDownY(Integer num) {
        downY = num;
    }

    public final void setUpX(Integer num) {
        upX = num;
    }

    public final void setUpY(Integer num) {
        upY = num;
    }

    public final void setButtonColor(String str) {
        buttonColor = str;
    }

    public final void setButtonTextColor(String str) {
        buttonTextColor = str;
    }

    public final void setSplashImageUrl(String str) {
        splashImageUrl = str;
    }

    public final void setSplashLinkUrl(String str) {
        splashLinkUrl = str;
    }

    public final void setInterstitialImageUrl(String str) {
        interstitialImageUrl = str;
    }

    public final void setDeveloper(String str) {
        developer = str;
    }

    public final void setDownloadSize(String str) {
        downloadSize = str;
    }

    public final void setDownloadProgress(String str) {
        downloadProgress = str;
    }

    public final void setFallback(String str) {
        fallback = str;
    }

    public final void setShowMonitorUrl(String str) {
        showMonitorUrl = str;
    }

    public final void setClickMonitorUrl(String str) {
        clickMonitorUrl = str;
    }

    public final void setExtType(String str) {
        extType = str;
    }

    public final void setDownloadStatus(int i) {
        downloadStatus = i;
    }

    public final void setDownloadDelay(int i) {
        downloadDelay = i;
    }

    public final void setMinSdSpace(int i) {
        minSdSpace = i;
    }

    public final void setRefreshTime(int i) {
        refreshTime = i;
    }

    public final void setVideoType(int i) {
        videoType = i;
    }

    // Splash (TouchController) members; the click area is "(x1,y1,x2,y2)" in thousandths of the ad.
    private String clickRect;
    /**
     * Primitive, 0 until setLogoMode runs.
     */
    private int logoMode;
    private Integer clickAreaWidth, clickAreaHeight;

    /**
     * Primitive int, 0 until setMediaType runs.
     */
    public final int getMediaType() {
        return mediaType;
    }

    public final Integer getClickType() {
        return clickType;
    }

    public final String getAdStyle() {
        return adStyle;
    }

    public final void setAdStyle(String str) {
        adStyle = str;
    }

    /**
     * Null until setUpX runs, so a caller unboxing it must check first; copyOf duplicates start
     * with null coordinates.
     */
    public final Integer getUpX() {
        return upX;
    }

    public final Integer getUpY() {
        return upY;
    }

    /**
     * Returns the clickRect string exactly as stored; nothing here parses it or checks its format.
     */
    public final String getClickArea() {
        return clickRect;
    }

    public final void setClickArea(String str) {
        clickRect = str;
    }

    public final int getLogoMode() {
        return logoMode;
    }

    public final void setLogoMode(int i) {
        logoMode = i;
    }

    /**
     * Width and height of the click area are their own boxed fields, apart from both the Integer
     * clickArea and the clickRect string.
     */
    public final void setClickAreaWidth(Integer num) {
        clickAreaWidth = num;
    }

    public final void setClickAreaHeight(Integer num) {
        clickAreaHeight = num;
    }
}
