/*
 * Collects the device, app and request attributes an ad request carries: OS and SDK versions,
 * screen size and density, device and network identifiers, locale, location and ad slot size.
 * Setters with a body assign their argument directly, except setAppId, which copies it into a new
 * String, and setNetworkType, which turns an int into decimal text. Many setters are aliases
 * writing a field another setter also writes, for example setTime and setTimestamp both set time,
 * so the last call decides the value. Fields are declared throughout the class, some after the
 * methods that use them, which Java allows because every instance initializer runs before any
 * method can reach the object.
 */
package com.elvador.ad.sub.obj;

import java.io.Serializable;

public final class TouchConfig implements Serializable {

    /**
     * Integer code, 0 until set, kept apart from the String osVersion that setOsVersion writes.
     */
    private Integer osVersionCode = 0;
    /**
     * 屏幕密度
     */
    private Integer screenDensity = 0;

    /**
     * Integer, 0 until set, and separate from sdkType, which setSdkType writes.
     */
    private Integer sdkVersion = 0;

    private String userAgent = null;

    private Integer screenWidth = 0;
    private Integer screenHeight = 0;

    /**
     * Backs setAppVersionCode and getAppVersionCode; appVersion, which starts as "0", is a
     * different field behind setAppVersion.
     */
    private String appVer = null;
    private String channelId = null;

    /**
     * Integer density, 0 until set, kept apart from the Double pixelRatio that setDensity writes
     * and getDeny reads.
     */
    public final Integer getScreenDensity() {
        return screenDensity;
    }

    public final String getAppSecret() {
        return appSecret;
    }

    public final void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public final void setScreenWidth(Integer num) {
        this.screenWidth = num;
    }

    public final Integer getOsVersionCode() {
        return osVersionCode;
    }

    public final void setScreenHeight(Integer num) {
        this.screenHeight = num;
    }

    public final String getLocale() {
        return locale;
    }

    public final Integer getConnectType() {
        return connectType;
    }

    public final void setScreenDensity(Integer density) {
        this.screenDensity = density;
    }

    /**
     * setBundleId and setPackageName both write bundleId, while setPkgName writes the separate
     * pkgName field read by getPkgName.
     */
    public final String getBundleId() {
        return bundleId;
    }

    public final String getChannelId() {
        return channelId;
    }

    public final void setOsVersionCode(Integer osVersionCode) {
        this.osVersionCode = osVersionCode;
    }

    public final Integer getSdkVersion() {
        return sdkVersion;
    }

    public final void setSdkVersion(Integer sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public final void setUserAgent(String str) {
        this.userAgent = str;
    }

    public final String getPkgName() {
        return pkgName;
    }

    /**
     * Accepts null, which getConnectType then returns in place of the default 1.
     */
    public final void setConnectType(Integer num) {
        this.connectType = num;
    }

    public final void setAppVersionCode(String version) {
        this.appVer = version;
    }

    public final String getOsName() {
        return osName;
    }


    public final void setMac(String mac) {
        this.mac = mac;
    }

    public final String getCountry() {
        return country;
    }

    public final void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public final String getManufacturer() {
        return manufacturer;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final String getBrand() {
        return brand;
    }

    /**
     * model, set by setModel, is a separate field from deviceModel, which getDeviceModel and
     * getDeviceType both return.
     */
    private String model = null;

    public final String getModel() {
        return model;
    }

    private String imei = null;

    public final String getImei() {
        return imei;
    }

    /**
     * Writes the same mac field as setMac and setMacAddress; there is no separate Wi-Fi address
     * field.
     */
    public final void setWifiMac(String mac) {
        this.mac = mac;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final void setBundleId(String bundleId) {
        this.bundleId = bundleId;

    }

    public final void setChannelId(String channelId) {

        this.channelId = channelId;
    }

    public final void setPkgName(String pkgName) {

        this.pkgName = pkgName;
    }

    public final void setOsName(String osName) {

        this.osName = osName;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    /**
     * Stores the string as given; setNetworkType writes the same field from an int.
     */
    public final void setNetType(String netType) {

        this.netType = netType;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setBrand(String brand) {

        this.brand = brand;
    }

    /**
     * Shares time with setTimestamp; getTime returns whichever ran last.
     */
    public final void setTime(String time) {

        this.time = time;
    }

    /**
     * Shares token with setSign, so a value passed to setSign is read back through getToken.
     */
    public final void setToken(String token) {

        this.token = token;
    }

    public final void setModel(String model) {

        this.model = model;
    }

    public final void setImei(String imei) {

        this.imei = imei;
    }

    /**
     * Starts at 1.5; setPixelRatio and setDensity write it, and getPixelRatio and getDeny both
     * read it.
     */
    public final Double getPixelRatio() {
        return pixelRatio;
    }

    public final void setPixelRatio(Double pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    /**
     * setUuid and setPrimaryId both write uuid, declared just below; it is null until one of them
     * runs.
     */
    public final void setUuid(String uuid) {

        this.uuid = uuid;
    }
    private String uuid = null;
    public final String getAdSize() {
        return adSize;
    }

    public final void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public final int getAdType() {
        return adType;
    }

    public final void setAdType(int adType) {
        this.adType = adType;
    }

    public final String getAppId() {
        return appId;
    }

    /**
     * new String stores a distinct object with the same characters, so an identity check against
     * the caller's string fails; a null argument throws NullPointerException from the constructor.
     */
    public final void setAppId(String appId) {
        this.appId = new String(appId);
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Stores any int; nothing limits it to a percentage range.
     */
    public final void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Returns an empty string until setCid runs.
     */
    public final String getCid() {
        return cid;
    }

    public final void setCid(String cid) {
        this.cid = cid;
    }

    public final String getMac() {
        return mac;
    }

    public final String getNetType() {
        return netType;
    }

    public final String getTime() {
        return time;
    }

    public final String getToken() {
        return token;
    }

    public final String getUuid() {
        return uuid;
    }

    /**
     * Defaults here are what the getters return before any setter runs: getPlatform and
     * getConnectType give 1, getBatteryLevel 100 and getAppVersion "0".
     */
    private String adSize = null;
    private String appId = null;
    private String appName = null;
    private String appSecret = "";
    private String appVersion = "0";
    private String bundleId = null;
    private int adType = 0;
    private int batteryLevel = 100;
    private String cid = "";
    private Integer connectType = 1;
    private Double pixelRatio = 1.5;
    private String deviceModel = null;
    /**
     * Starts empty rather than null, so getMac is non-null until a setter passes null.
     */
    private String mac = "";
    private Integer platform = 1;
    private String token = null;
    private Integer timezone = 0;
    private String time = null;

    private String netType = null;
    /**
     * Starts at -1, with cpuCount at 0, until setAdapterType and setCpuCount run.
     */
    private Integer adapterType = -1;
    private Integer cpuCount = 0;

    private String brand = null;
    private String osName = null;

    private String manufacturer = null;
    private String pkgName = null;
    private String signKey = null;
    private String country = null;

    private String locale = "";

    public final Integer getBuildNumber() {
        return buildNumber;
    }

    public final Integer getCpuCount() {
        return cpuCount;
    }

    public final Integer getTimezone() {
        return timezone;
    }

    /**
     * getBuildNumber returns 996 until setBuildNumber runs.
     */
    private Integer buildNumber = 996;

    public final void setBuildNumber(Integer num) {
        this.buildNumber = num;
    }


    public final void setReservedB(Integer num) {
    }


    public final void setReservedA(Integer num) {
    }


    public final void setBrandInfo(String brand) {
    }

    public final Integer getPlatform() {
        return platform;
    }

    public final void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public final void setModelInfo(String model) {
    }

    public final void setCpuInfo(String cpuInfo) {
    }


    public final void setReservedC(Integer num) {
    }

    public final Integer getAdapterType() {
        return adapterType;
    }

    public final void setCpuCount(Integer cpuCount) {
        this.cpuCount = cpuCount;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public final Integer getScreenWidth() {
        return screenWidth;
    }

    /**
     * Timezone starts at 0 and is stored as given.
     */
    public final void setTimezone(Integer num) {
        this.timezone = num;
    }
    public final String getAppVersionCode() {
        return appVer;
    }

    public final Integer getScreenHeight() {
        return screenHeight;
    }

    public final void setAdapterType(Integer adapterType) {
        this.adapterType = adapterType;
    }

    public final String getSignKey() {
        return signKey;
    }

    // Request members AdLoader sets and its query reads; aliases share the field above.
    private Integer osType, sdkType, testMode, adCount, encryptType, displayMode;
    /**
     * Primitive ints, so both start at 0, unlike the boxed request fields on the line above, which
     * start null.
     */
    private int adWidth, adHeight;
    /**
     * setScreenSize writes resolution and setSecondaryId writes androidId; all three start null.
     */
    private String resolution, androidId, locationAreaCode;
    /**
     * orientation here is a String, separate from AdInfo's Integer orientation; each of these
     * strings is null until set.
     */
    private String clientVersion, session, orientation, latitude, longitude, source, duration, guid, html5, blacklist, osVersion;

    public final void setTimestamp(String time) {
        this.time = time;
    }

    public final void setSign(String token) {
        this.token = token;
    }

    public final void setMacAddress(String mac) {
        this.mac = mac;
    }

    /**
     * String.valueOf gives the decimal text, so 3 becomes "3", replacing whatever setNetType
     * stored.
     */
    public final void setNetworkType(int type) {
        this.netType = String.valueOf(type);
    }

    /**
     * Writes bundleId, not pkgName, so getBundleId returns this value and getPkgName does not.
     */
    public final void setPackageName(String bundleId) {
        this.bundleId = bundleId;
    }

    public final void setPrimaryId(String uuid) {
        this.uuid = uuid;
    }

    public final void setDensity(Double pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    /**
     * Returns pixelRatio, the value setDensity and setPixelRatio write, not screenDensity.
     */
    public final Double getDeny() {
        return pixelRatio;
    }

    /**
     * Returns deviceModel as set by setDeviceModel.
     */
    public final String getDeviceType() {
        return deviceModel;
    }

    /**
     * Writes androidId, read back by getAndroidId; it is separate from uuid.
     */
    public final void setSecondaryId(String androidId) {
        this.androidId = androidId;
    }

    public final String getAndroidId() {
        return androidId;
    }

    /**
     * Stores the text as given; screenWidth and screenHeight are not derived from it.
     */
    public final void setScreenSize(String resolution) {
        this.resolution = resolution;
    }

    public final String getResolution() {
        return resolution;
    }

    public final Integer getOsType() {
        return osType;
    }

    public final void setOsType(Integer osType) {
        this.osType = osType;
    }

    public final Integer getSdkType() {
        return sdkType;
    }

    public final void setSdkType(Integer sdkType) {
        this.sdkType = sdkType;
    }

    public final Integer getTestMode() {
        return testMode;
    }

    /**
     * testMode, like the other boxed request fields, is null until set, so getTestMode can return
     * null.
     */
    public final void setTestMode(Integer testMode) {
        this.testMode = testMode;
    }

    public final Integer getAdCount() {
        return adCount;
    }

    /**
     * Stores any count, zero or negative included, without a check.
     */
    public final void setAdCount(Integer adCount) {
        this.adCount = adCount;
    }

    public final void setEncryptType(Integer encryptType) {
        this.encryptType = encryptType;
    }

    public final void setDisplayMode(Integer displayMode) {
        this.displayMode = displayMode;
    }

    public final void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public final void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public final void setLocationAreaCode(String locationAreaCode) {
        this.locationAreaCode = locationAreaCode;
    }

    public final String getClientVersion() {
        return clientVersion;
    }

    public final String getSession() {
        return session;
    }

    public final String getOrientation() {
        return orientation;
    }

    public final String getLatitude() {
        return latitude;
    }

    public final String getLongitude() {
        return longitude;
    }

    public final String getSource() {
        return source;
    }

    public final String getDuration() {
        return duration;
    }

    public final String getGuid() {
        return guid;
    }

    public final String getHtml5() {
        return html5;
    }

    public final String getBlacklist() {
        return blacklist;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    // Splash (TouchController) request members.
    private String operator, customData;

    /**
     * Sets the String osVersion, not the Integer osVersionCode.
     */
    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * operator and customData are null until these setters run.
     */
    public final void setOperator(String operator) {
        this.operator = operator;
    }

    public final void setCustomData(String customData) {
        this.customData = customData;
    }
}
