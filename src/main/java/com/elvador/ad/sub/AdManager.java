package com.elvador.ad.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.widget.RelativeLayout;

import com.elvador.ad.DownloadService;
import com.elvador.ad.sub.listener.BidAdListener;
import com.elvador.ad.sub.obj.AdConfig;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.util.HashUtil;
import com.elvador.ad.sub.util.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Base view of the SDK's own ad views: the ad request and its answer, sizes, click and display
 * reports, and opening an ad's target. Subclasses render the ad in handleMessage.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AdManager extends RelativeLayout {
    public static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    public static int batteryLevel = 100;
    public static int cpuCount = Runtime.getRuntime().availableProcessors();

    public int adSizeType;
    public int adWidth;
    public int adHeight;
    public int screenWidth;
    public int screenHeight;
    public int adCategory;
    public int bannerType;
    public int styleType;
    public AdInfo adInfo;
    public AdConfig adConfig;
    public BidAdListener callback;
    public boolean loaded;
    protected int html5Mode;
    protected boolean autoClose;
    private AdInfo displayedAd;
    // Brings the request task's result to handleMessage on the main thread.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            AdManager.this.handleMessage(message);
        }
    };

    public AdManager(Context context) {
        super(context);
        init(context);
    }

    // Reads the battery level, the screen width, the current activity and the ad server address.
    public static void init(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0) > 0) {
            batteryLevel = 100 * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        }
        AdUtils.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        AdUtils.pkgName = context.getPackageName();
        if (context instanceof Activity) {
            AdUtils.setActivity((Activity) context);
        }
        AdUtils.adRequestUrl = AdUtils.getServer() + "/agent/native";
    }

    // The ad endpoint for a request type: 996, 997 (ad fill) or 998 (bid).
    public static String buildUrl(int type) {
        return AdUtils.getServer() + "/agent/bid?type=" + type;
    }

    public static String signRequest(TouchConfig request) {
        return HashUtil.hash(request.getBundleId() + request.getAppId() + request.getImei() + request.getTime() + "YOUR_SIGN_SALT");
    }

    // HTML ads may load mraid.js; it is answered with an empty script, everything else loads as usual.
    public static WebResourceResponse buildResponse(String url, AdInfo adInfo, TouchConfig request) {
        if (url != null && url.endsWith("mraid.js")) {
            return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    // Colours of a text banner; index 0..5.
    public static HashMap getColorScheme(int index) {
        String[][] schemes = {
                {"#FFFFFF", "#DDDDDD", "#1E88E5", "#FFEB3B", "#1565C0", "#0D47A1"},
                {"#FFFFFF", "#EEEEEE", "#43A047", "#FFEB3B", "#2E7D32", "#1B5E20"},
                {"#FFFFFF", "#EEEEEE", "#E53935", "#FFEB3B", "#C62828", "#B71C1C"},
                {"#333333", "#666666", "#FFFFFF", "#E53935", "#EEEEEE", "#DDDDDD"},
                {"#FFFFFF", "#DDDDDD", "#8E24AA", "#FFEB3B", "#6A1B9A", "#4A148C"},
                {"#FFFFFF", "#DDDDDD", "#FB8C00", "#263238", "#EF6C00", "#E65100"}};
        String[] keys = {"title", "subtitle", "parent", "keyword", "icon", "behave"};
        HashMap scheme = new HashMap();
        for (int i = 0; i < keys.length; i++) {
            scheme.put(keys[i], schemes[index][i]);
        }
        return scheme;
    }

    // The ad server answers {"res":1,"msg":"","ads":[...]}; res other than 1 is a failure.
    public static boolean isSuccess(String response) {
        try {
            return new JSONObject(response).optInt("res") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    public static String getErrorMessage(String response) {
        try {
            return new JSONObject(response).optString("msg");
        } catch (JSONException e) {
            return e.toString();
        }
    }

    public static String getAdsData(String response) {
        try {
            JSONArray ads = new JSONObject(response).optJSONArray("ads");
            return ads == null ? null : ads.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    // "es" maps seconds after display to the display tracking urls: {"0":["u1"],"5":["u2"]}.
    public static void parseEventSpeed(JSONObject eventSpeed, AdInfo adInfo) {
        if (eventSpeed != null) {
            adInfo.setDisplayDelayUrls(toDelayMap(eventSpeed));
        }
    }

    // "ec" lists the click tracking urls by seconds after the click: [{"0":["u1"]},{"3":["u2"]}].
    public static void parseEventCodes(JSONArray eventCodes, AdInfo adInfo) {
        if (eventCodes == null) {
            return;
        }
        HashMap map = new HashMap();
        for (int i = 0; i < eventCodes.length(); i++) {
            JSONObject item = eventCodes.optJSONObject(i);
            if (item != null) {
                map.putAll(toDelayMap(item));
            }
        }
        adInfo.setClickDelayUrls(map);
    }

    private static HashMap toDelayMap(JSONObject object) {
        HashMap map = new HashMap();
        for (Iterator keys = object.keys(); keys.hasNext(); ) {
            String delay = (String) keys.next();
            JSONArray urls = object.optJSONArray(delay);
            String[] list = new String[urls == null ? 0 : urls.length()];
            for (int i = 0; i < list.length; i++) {
                list[i] = urls.optString(i);
            }
            map.put(delay, list);
        }
        return map;
    }

    // Fills the tracking macros of a report url.
    public static String buildReportUrl(String url, String clickArea, String relative, String absolute, String latitude,
                                        String longitude, String uuid) {
        return url.replace("{CLICKAREA}", URLEncoder.encode(clickArea)).replace("{RELATIVE_COORD}", URLEncoder.encode(relative))
                .replace("{ABSOLUTE_COORD}", URLEncoder.encode(absolute)).replace("{LATITUDE}", URLEncoder.encode(latitude))
                .replace("{LONGITUDE}", URLEncoder.encode(longitude)).replace("{UUID}", URLEncoder.encode(uuid));
    }

    // Action type 1 opens the link, 2 downloads, 3 calls, 4 shows the map.
    public static void handleClick(Context context, AdInfo adInfo, Object target) {
        if (target == null) {
            return;
        }
        Intent intent;
        switch (adInfo.getActionType().intValue()) {
            case 2:
                context.startService(new Intent(context, DownloadService.class).putExtra("adview_url", (String) target));
                return;
            case 3:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + target));
                break;
            case 4:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode((String) target)));
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) target));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Pixel size from adSizeType: 0 fills the screen width at 6.4:1, 2 is 480x75 dp, 3 is 728x90 dp, others 320x50 dp.
    public void calcAdSize() {
        double density = AdUtils.getDensity(getContext());
        int[] screen = AdUtils.getScreenSize(getContext(), false);
        screenWidth = screen[0];
        screenHeight = screen[1];
        switch (adSizeType) {
            case 0:
                adWidth = screenWidth;
                adHeight = (int) (screenWidth / 6.4D);
                break;
            case 2:
                adWidth = (int) (480 * density);
                adHeight = (int) (75 * density);
                break;
            case 3:
                adWidth = (int) (728 * density);
                adHeight = (int) (90 * density);
                break;
            default:
                adWidth = (int) (320 * density);
                adHeight = (int) (50 * density);
        }
    }

    public String getViewSize(int adType) {
        return adWidth + "x" + adHeight;
    }

    // Hands a request's outcome (what, message) to handleMessage on the main thread.
    public void notifyResult(int what, String message) {
        handler.sendMessage(handler.obtainMessage(what, message));
    }

    // The old banner views' ad request form.
    public String buildRequestParams(TouchConfig request) {
        return "aid=" + request.getAppId() + "&as=" + request.getAdSize() + "&bn=" + request.getBuildNumber() + "&ud=" + request.getUuid()
                + "&to=" + request.getToken() + "&re=" + request.getBrand() + "&tm=" + request.getOsVersionCode();
    }

    // The old banner views' report form: a click is (1, 0, 1), a display (0, 1, 0).
    public String buildRequestUrl(TouchConfig request, AdInfo ad, int click, int display, int action) {
        return "aid=" + request.getAppId() + "&ad=" + ad.getAdId() + "&click=" + click + "&display=" + display + "&action=" + action
                + "&ud=" + request.getUuid();
    }

    /**
     * The old banner views' answer: an element per ad field (id, type, title, text, image, icon, base,
     * link, html, width, height) under the root; "&" arrives as "#$amp;". Null without an id.
     */
    public AdInfo parseXml(String xml) {
        AdInfo ad = new AdInfo();
        try {
            NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
            for (int i = 0; i < fields.getLength(); i++) {
                String value = fields.item(i).getTextContent().trim().replace("#$amp;", "&");
                switch (fields.item(i).getNodeName()) {
                    case "id": ad.setAdId(value); break;
                    case "type": ad.setAdType(Integer.valueOf(value)); break;
                    case "title": ad.setAdTitle(value); break;
                    case "text": ad.setAdText(value); break;
                    case "image": ad.setAdImagePath(value); break;
                    case "icon": ad.setAdIconPath(value); break;
                    case "base": ad.setAdBaseUrl(value); break;
                    case "link": ad.setAdButtonText(value); ad.setTargetUrl(value); break;
                    case "html": ad.setAdTemplate(value); break;
                    case "width": ad.setAdWidth(Integer.valueOf(value)); break;
                    case "height": ad.setAdHeight(Integer.valueOf(value)); break;
                    default: break;
                }
            }
        } catch (Exception e) {
            AdUtils.logInfo("bad ad xml: " + e);
            return null;
        }
        return ad.getAdId() == null ? null : ad;
    }

    public void setListener(BidAdListener listener) {
        this.callback = listener;
    }

    public void setHtml5Mode(int html5Mode) {
        this.html5Mode = html5Mode;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    // Shows an ad that arrived before the view was attached.
    public void loadAd() {
        if (adInfo != null) {
            loaded = true;
            handler.sendEmptyMessage(0);
        }
    }

    // Sends the display report once per ad; false while no ad has arrived or once it was sent.
    public boolean checkReady(AdInfo ad, AdConfig config, TouchConfig request) {
        if (ad == null || ad == displayedAd) {
            return false;
        }
        displayedAd = ad;
        report(ad, request == null ? null : request.getAppId(), 1);
        return true;
    }

    public boolean isClickable(AdInfo ad) {
        return ad != null && !TextUtils.isEmpty(ad.getTargetUrl());
    }

    // Sends the click report with where the ad was touched.
    public void recordTouch(MotionEvent event, int x, int y, TouchConfig request, AdInfo ad, AdConfig config) {
        if (ad.getClickUrl() != null) {
            String relative = getWidth() > 0 && getHeight() > 0 ? (x * 1000 / getWidth()) + "," + (y * 1000 / getHeight()) : "";
            executor.execute(new HttpRequest("", buildReportUrl(ad.getClickUrl(), getWidth() + "," + getHeight(),
                    relative, x + "," + y, "", "", ""), "GET"));
        }
    }

    // Opens url, or the ad's own target when url is null.
    public void launchTarget(Context context, AdInfo ad, String url) {
        String target = url != null ? url : ad.getTargetUrl();
        if (!TextUtils.isEmpty(target)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // Opens the target at once; with notify the click is also reported.
    public void launchTargetDirectly(Context context, AdInfo ad, String url, boolean notify) {
        launchTarget(context, ad, url);
        if (notify) {
            report(ad, null, 2);
            if (callback != null) {
                callback.onAdClicked(this);
            }
        }
    }

    // A link the ad's page opens counts as a click.
    public void openTarget(String url, AdInfo ad, TouchConfig request, AdConfig config) {
        launchTargetDirectly(getContext(), ad, url, true);
    }

    // type 1 sends the display report, 2 the click report.
    public void report(AdInfo ad, String appId, int type) {
        String url = type == 2 ? ad.getClickUrl() : ad.getImpressionUrl();
        if (url != null) {
            executor.execute(new HttpRequest("", buildReportUrl(url, "", "", "", "", "", ""), "GET"));
        }
    }

    // mraid://close closes the ad, mraid://open?url=... opens a link.
    public void openMraid(String url, AdManager view) {
        Uri uri = Uri.parse(url);
        if ("close".equals(uri.getHost()) && callback != null) {
            callback.onAdClose(view);
        } else if ("open".equals(uri.getHost())) {
            openTarget(uri.getQueryParameter("url"), adInfo, null, adConfig);
        }
    }

    protected void handleMessage(Message message) {
    }

    protected void handleClick(MotionEvent event, int x, int y, String url) {
    }

    protected boolean prepareAssets(Object ad) {
        return true;
    }

    protected boolean prepareDisplay(Object ad) {
        return true;
    }

    /**
     * Sends the request and turns the answer into adInfo and adConfig. The result reaches
     * handleMessage: what 0 when an ad is ready, what 1 with the error otherwise.
     */
    public class RequestTask implements Runnable {
        private String params;
        private String url;

        public RequestTask(String params, String url) {
            this.params = params;
            this.url = url;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage(1);
            String response = fetch();
            try {
                JSONArray ads = response == null || !isSuccess(response) ? null : new JSONArray(getAdsData(response));
                if (response == null) {
                    message.obj = "connection_error";
                } else if (ads == null) {
                    message.obj = getErrorMessage(response);
                } else if (ads.length() == 0) {
                    message.obj = "no_fill";
                } else {
                    AdInfo ad = parseAd(ads.getJSONObject(0));
                    AdConfig config = new AdConfig();
                    config.setPageSize(new JSONObject(response).optInt("cty"));
                    // An HTML ad has no image to fetch beforehand.
                    if (prepareAssets(ad) && (prepareDisplay(ad) || ad.getAdType().intValue() == 4)) {
                        adConfig = config;
                        adInfo = ad;
                        loaded = true;
                        message.what = 0;
                    } else {
                        message.obj = "resource_error";
                    }
                }
            } catch (Exception e) {
                message.obj = e.toString();
            }
            handler.sendMessage(message);
        }

        protected String fetch() {
            return AdUtils.sendRequest(url, params);
        }
    }

    /**
     * The splash request. Its answer is kept in "sp_spread_info" (sp_cacheData, sp_cacheTime in
     * seconds); the second constructor replays such a kept answer instead of asking the server.
     */
    public class DataRequest extends RequestTask {
        private String cachedData;

        public DataRequest(String params, String viewSize, int category) {
            super(params, buildUrl(998));
        }

        public DataRequest(String cachedData, int category) {
            super(null, null);
            this.cachedData = cachedData;
        }

        @Override
        protected String fetch() {
            if (cachedData != null) {
                return cachedData;
            }
            String response = super.fetch();
            if (response != null && isSuccess(response)) {
                getContext().getSharedPreferences("sp_spread_info", 0).edit().putString("sp_cacheData", response)
                        .putLong("sp_cacheTime", System.currentTimeMillis() / 1000).commit();
            }
            return response;
        }
    }

    // Banner ad keys of the ad server's answer.
    private static AdInfo parseAd(JSONObject item) {
        AdInfo ad = new AdInfo();
        ad.setAdId(item.optString("aic", null));
        ad.setAdType(item.optInt("at", 0));
        ad.setAdTitle(item.optString("ati", null));
        ad.setAdText(item.optString("ate", null));
        ad.setAdCoverUrl(item.optString("asu", null));
        ad.setAdTemplate(item.optString("html", null));
        ad.setAdBaseUrl(item.optString("base", ""));
        ad.setAdImagePath(item.optString("api", null));
        ad.setAdIconPath(item.optString("abi", null));
        ad.setTitleColor(item.optString("ctc", null));
        ad.setAdIconUrl(item.optString("bgc", null));
        ad.setShowCount(item.optInt("act", 1));
        ad.setAdLogo(item.optString("logo", null));
        ad.setAdLabel(item.optString("label", null));
        ad.setUrlOpenFlag(item.optInt("uof", 1));
        ad.setTargetUrl(item.optString("al", null));
        ad.setImpressionUrl(item.optString("pta", null));
        ad.setClickUrl(item.optString("clk", null));
        // Splash keys.
        ad.setMediaType(item.optInt("mt", 0));
        ad.setImageWidth(item.optInt("iw", -1));
        ad.setImageHeight(item.optInt("ih", -1));
        ad.setSkipDelay(item.optInt("sd", 0));
        ad.setPlayTime(item.optInt("pt", 5));
        ad.setClickArea(item.optString("ca", null));
        ad.setLogoMode(item.optInt("lm", 1));
        ad.setAdStyle(item.optString("ls", null));
        ad.setClickType(item.optInt("ck", 1));
        ad.setLoadTime(System.currentTimeMillis());
        return ad;
    }
}
