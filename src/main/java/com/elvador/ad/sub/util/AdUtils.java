/*
 * Static helpers for the ad SDK: device and app identity, screen, locale, location and network
 * facts, blocking HTTP requests and cached downloads, text and drawable helpers, and intent
 * launching. Many of the getters catch exceptions and return "", null or 0, so a missing
 * permission or service yields an empty value instead of an exception. The public static fields
 * are process-wide mutable state that any caller may change, and nothing here synchronizes them.
 * sendRequest and resolveAsset do network I/O on the calling thread, which Android forbids on the
 * main thread, so they have to be called from a worker thread.
 */
package com.elvador.ad.sub.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device, network and download helpers for the SDK's own ad network.
 */
public class AdUtils {
    // The ad server; the "elvador.ad.server" system property points it elsewhere.
    private static final String AD_SERVER = "http://203.0.113.1:8080/ad";

    /**
     * Shared values that other classes write and read; only sdkVersion, pkgName and channelId get
     * defaults here, the rest start null or 0.
     */
    public static String adRequestUrl;
    public static String clickAgentUrl;
    public static String displayAgentUrl;
    public static String sdkVersion = "27";
    public static String pkgName = "";
    public static String channelId = "";
    public static int screenWidth;
    /**
     * Weak, so holding the current activity here doesn't keep it alive; starts empty, so
     * getActivity gives null until setActivity runs.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static String getServer() {
        // Read on every call, so setting the property later takes effect on the next request.
        return System.getProperty("elvador.ad.server", AD_SERVER);
    }

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static Activity getActivity() {
        return activity.get();
    }

    public static void logInfo(String msg) {
        Log.i("AdView SDK", msg);
    }

    public static boolean isConnectInternet(Context context) {
        // False when there is no connectivity service or no active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.inKeyguardRestrictedInputMode();
    }

    public static double getDensity(Context context) {
        // The display's scale factor, for example 2.0 when one dp is two pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    // {width, height}; with portrait the smaller side comes first.
    public static int[] getScreenSize(Context context, boolean portrait) {
        // For a 1920x1080 landscape screen, portrait true gives {1080, 1920} and false gives
        // {1920, 1080}.
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        return portrait && w > h ? new int[]{h, w} : new int[]{w, h};
    }

    public static String[] getIdentifiers(Context context) {
        return new String[]{getImei(context), getAndroidId(context)};
    }

    public static String getImei(Context context) {
        // A null IMEI and any exception, such as a missing permission, both give "".
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // Settings may return null, which is turned into "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMacAddress(Context context) {
        try {
            // Any failure along the chain of calls, including a missing wifi service, gives "".
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getUserAgent(Context context) {
        // Falls back to the http.agent system property when the web settings call throws.
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return getUserAgent();
        }
    }

    public static int getSdCardState(Context context) {
        // 1 when external storage is mounted, else 0; the context is not used.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    // Hours from UTC.
    public static int getTimezone(Context context) {
        // Integer division drops partial hours: +5:30 is 19800000 ms, giving 5; daylight saving is
        // not included.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    public static String getAppName(Context context) {
        // loadLabel may return a CharSequence, so String.valueOf turns it into a plain string.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion(Context context) {
        // "" when the package lookup throws.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    public static String getChannelId() {
        return channelId;
    }

    // {latitude, longitude}, both "" when no location is known.
    public static String[] getLocation(Context context) {
        // Uses only the network provider's last known fix, so nothing fresh is requested; a
        // missing permission or service also gives two empty strings.
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location == null ? new String[]{"", ""} : new String[]{"" + location.getLatitude(), "" + location.getLongitude()};
        } catch (Exception e) {
            return new String[]{"", ""};
        }
    }

    // {lac, cid}, or null when unknown.
    public static int[] getCellInfo(Context context) {
        try {
            // A non-GSM cell location makes the cast throw, which is caught and gives null like an
            // unknown cell.
            GsmCellLocation cell = (GsmCellLocation) ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
            return cell == null ? null : new int[]{cell.getLac(), cell.getCid()};
        } catch (Exception e) {
            return null;
        }
    }

    // 0 unknown, 1 wifi, 2 5G, 3 4G, 4 3G, 5 2G.
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        // Wifi is checked first, so its subtype is never looked at.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Only the listed mobile subtypes are ranked; any other, such as HSUPA, falls to 0 like an
        // unknown network.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 4;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * POSTs content as a form to url, or GETs url when content is null. Returns the body of a 200
     * answer, else null.
     */
    public static String sendRequest(String url, String content) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Gives up after 5 s without a connection or 10 s without data; a timeout ends in the
            // catch and returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (content != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(content.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            return body.toString("UTF-8");
        } catch (Exception e) {
            logInfo("request failed: " + url + " " + e);
            return null;
        } finally {
            // The connection is released whether the request succeeded, failed or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies until read reports no more bytes, then closes both streams; closing a
     * ByteArrayOutputStream has no effect, so sendRequest can still read it.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    /**
     * Fetches url into the cache directory once; mode 1 gives the file's path, mode 0 an open
     * stream. Null when url is empty or the download fails.
     */
    public static Object resolveAsset(Context context, String url, int mode) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        try {
            // The cache name is the URL hash in hex plus the last path segment stripped to word
            // characters and dots, so ".../img/a-b.png" ends in "ab.png".
            String name = Integer.toHexString(url.hashCode()) + url.substring(url.lastIndexOf('/') + 1).replaceAll("[^\\w.]", "");
            File file = new File(context.getCacheDir(), name);
            // A file already in the cache is reused without any network access.
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                // Written under a .part name and renamed when complete, so a download broken off
                // midway is never found under the cache name.
                File part = new File(file.getPath() + ".part");
                copy(connection.getInputStream(), new FileOutputStream(part));
                part.renameTo(file);
            }
            // Mode 1 gives the path; any other mode gives an open stream that the caller must
            // close.
            return mode == 1 ? file.getPath() : new FileInputStream(file);
        } catch (Exception e) {
            logInfo("download failed: " + url + " " + e);
            return null;
        }
    }

    // Text matched by regex, e.g. "{sale}" with "\\{([^\\}]*)\\}", loses its braces and takes color.
    public static CharSequence applyColorTags(String text, String regex, int color) {
        // With "Now {50%} off", the braces regex and red, the result reads "Now 50% off" with
        // "50%" red; the regex must have a first group.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int last = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(1));
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), 0);
            last = matcher.end();
        }
        return builder.append(text, last, text.length());
    }

    // A path of a downloaded apk is installed, anything else is opened as a link.
    public static void installPackage(Context context, String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An existing file path opens the package installer, anything else is parsed as a URI and
        // opened.
        if (new File(target).exists()) {
            intent.setDataAndType(Uri.fromFile(new File(target)), "application/vnd.android.package-archive");
        } else {
            intent.setData(Uri.parse(target));
        }
        // Needed because the context may not be an Activity, and starting an activity from
        // elsewhere requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Drawable createRoundedBackground(String color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        // parseColor throws IllegalArgumentException for a color string it can't read, and nothing
        // here catches it.
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    // Data the host app attaches to its ad requests; none unless set.
    public static String customData;

    public static String getCustomData() {
        return customData;
    }

    public static String getOperator(Context context) {
        // Unlike most getters here, this one catches nothing, so a missing telephony service
        // throws.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static Rect createRect(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    public static void logClick(Context context, String url) {
        // Only logs the URL; the context is not used.
        logInfo("click: " + url);
    }

    // Whether this app declares the activity (flags 1, GET_ACTIVITIES) or service (4, GET_SERVICES) cls.
    public static boolean isComponentAvailable(Context context, String cls, int flags) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            // Flag 4 searches services and any other value activities; when the matching array was
            // not requested it is null and the loop throws, which is caught and gives false.
            for (ComponentInfo component : flags == 4 ? info.services : info.activities) {
                if (component.name.equals(cls)) {
                    return true;
                }
            }
        } catch (Exception e) {
            logInfo("no component " + cls + ": " + e);
        }
        return false;
    }
}
