/*
 * Keeps one process-wide instance bound to the application context, with the preferences file
 * "adview_config" caching each server answer under key + suffix. fetchConfig reports cached
 * configs first and then, on the shared scheduler, asks the server per key, turns each good answer
 * into an AdRation through parseConfig and writes it back to the cache. sendReport and sendPing
 * send GET requests on that same scheduler. createAdFill builds a ration in code without reading
 * any config.
 */
package com.elvador.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvador.ad.interfaces.AdViewDataListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.util.HttpRequest;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.AdRation;
import com.elvador.ad.util.obj.AdStyle;
import com.elvador.ad.util.obj.Ration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Talks to the ad server for the mediation layer: fetches and caches the config of each key and
 * suffix, sends the req/sreq/freq/show/click reports and the start pings, and owns the scheduler
 * all managers share.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AdConfig {
    // Created lazily by getInstance, so the context of the first caller decides it and later
    // contexts are ignored.
    private static AdConfig instance;
    private Context context;
    private SharedPreferences prefs;
    private ScheduledExecutorService scheduler;

    private AdConfig(Context context) {
        // Keeping the application context means this long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("adview_config", Context.MODE_PRIVATE);
    }

    // Synchronized so two threads calling this first at the same moment cannot build two
    // instances.
    public static synchronized AdConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfig(context);
        }
        return instance;
    }

    // Made again after destroy has shut it down.
    public synchronized ScheduledExecutorService getScheduler() {
        // Synchronized so concurrent callers share one pool instead of each creating its own.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(2);
        }
        return scheduler;
    }

    /**
     * Cached configs go to onAdsLoaded at once; the server is asked when updateEveryTime is set or
     * a key has no cached config, and its answers go to onAdsUpdated.
     */
    public void fetchConfig(final String[] keys, final String suffix, boolean updateEveryTime, final AdViewDataListener listener) {
        ArrayList cached = new ArrayList();
        for (String key : keys) {
            // The cache key joins key and suffix, e.g. "abc" and "_banner" give "abc_banner", the
            // same form written back after a good server answer.
            String json = prefs.getString(key + suffix, null);
            try {
                if (json != null) {
                    cached.add(parseConfig(key, suffix, json));
                }
            } catch (JSONException e) {
                // A corrupt cached entry is skipped, so that key counts as missing and forces the
                // server fetch below.
                AdViewUtil.logWarn("bad cached config", e);
            }
        }
        if (!cached.isEmpty()) {
            listener.onAdsLoaded(cached);
        }
        // Example: with 3 keys and 2 cached, 2 != 3, so the server is asked again for all 3 keys,
        // not only the missing one.
        if (!updateEveryTime && cached.size() == keys.length) {
            return;
        }
        // Listener calls made inside this task run on a scheduler thread, not on the caller's
        // thread.
        getScheduler().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList rations = new ArrayList();
                for (String key : keys) {
                    String json = AdUtils.sendRequest(AdUtils.getServer() + "/config?key=" + URLEncoder.encode(key)
                            + "&suffix=" + suffix + "&bi=" + context.getPackageName() + "&sv=" + AdUtils.sdkVersion, null);
                    try {
                        // Each failing key gets its own onAdFailed while the remaining keys still
                        // go on, so one fetch can yield several failures and one onAdsUpdated.
                        if (json == null) {
                            listener.onAdFailed("connection_error");
                        } else if (new JSONObject(json).optInt("res") != 1) {
                            listener.onAdFailed(new JSONObject(json).optString("msg"));
                        } else {
                            rations.add(parseConfig(key, suffix, json));
                            // Only answers with res 1 are cached, so a failed fetch never replaces
                            // a good cached config.
                            prefs.edit().putString(key + suffix, json).apply();
                        }
                    } catch (JSONException e) {
                        listener.onAdFailed(e.toString());
                    }
                }
                if (!rations.isEmpty()) {
                    listener.onAdsUpdated(rations);
                }
            }
        });
    }

    // A missing "rations" array or a ration without "type" throws JSONException; every other field
    // falls back to a default.
    private AdRation parseConfig(String key, String suffix, String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        AdRation adRation = new AdRation();
        adRation.setKey(key + suffix);
        adRation.setSuffix(suffix);
        adRation.setHasAdFill(config.optInt("adFill") == 1);
        AdStyle style = new AdStyle();
        // Without "rotate" the AdStyle's own default interval stays.
        style.rotateInterval = config.optInt("rotate", style.rotateInterval);
        adRation.setExtra(style);
        ArrayList list = new ArrayList();
        double totalWeight = 0;
        JSONArray array = config.getJSONArray("rations");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Ration ration = new Ration();
            ration.type = item.getInt("type");
            ration.name = item.optString("name");
            // A ration without its own key inherits the requested key.
            ration.key = item.optString("key", key);
            ration.key2 = item.optString("key2");
            ration.weight = item.optDouble("weight", 0);
            ration.priority = item.optInt("priority");
            ration.startReportUrl = item.optString("ping", null);
            // e.g. type 998 and suffix "_spread" give "998_spread", the form adapters register in
            // AdViewRegistry.
            ration.typeKey = ration.type + suffix;
            ration.suffixKey = key + suffix;
            ration.parentKey = key;
            // e.g. weights 30, 50 and 20 give a total of 100; a ration without "weight" adds 0.
            totalWeight += ration.weight;
            list.add(ration);
        }
        // Sorted by Ration's own compareTo; the ration list and the rollover iterator both follow
        // this order.
        Collections.sort(list);
        adRation.setRation(list);
        adRation.setTotalWeight(totalWeight);
        adRation.setRollovers(list.iterator());
        return adRation;
    }

    // type is one of show, click, req, sreq, freq.
    public void sendReport(String suffix, String type, Ration ration) {
        // With no ration there is nothing to report, so no request is sent.
        if (ration == null) {
            return;
        }
        String url = AdUtils.getServer() + "/report?type=" + type + "&suffix=" + suffix + "&key="
                + URLEncoder.encode(ration.parentKey) + "&nt=" + ration.type + "&name=" + URLEncoder.encode(ration.name);
        getScheduler().execute(new HttpRequest("", url, "GET"));
    }

    public void sendPing(String url, Ration ration) {
        if (!TextUtils.isEmpty(url)) {
            getScheduler().execute(new HttpRequest("", url, "GET"));
        }
    }

    // The ad-fill ration (type 997) for a suffixed key, e.g. "abc_banner" and "_banner".
    public Ration createAdFill(String key, String suffix) {
        Ration ration = new Ration();
        ration.type = 997;
        ration.name = "AdFill";
        // parentKey drops the suffix and suffixKey is rebuilt from it, so both match the keys
        // parseConfig gives config rations.
        ration.parentKey = key.replace(suffix, "");
        ration.key = ration.parentKey;
        ration.suffixKey = ration.parentKey + suffix;
        // e.g. "997_banner", looked up in AdViewRegistry like any config ration.
        ration.typeKey = ration.type + suffix;
        return ration;
    }
}
