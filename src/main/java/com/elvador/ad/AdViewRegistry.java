/*
 * Built once on the first getInstance: the constructor calls the static load method of each named
 * class, which puts its typeKey mapping into the map. A typeKey that no loaded adapter registered
 * maps to null.
 */
package com.elvador.ad;

import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.util.AdViewUtil;

import java.util.HashMap;

/**
 * Maps a ration's typeKey (network type + suffix, e.g. "998_banner") to its adapter class. Each
 * adapter registers itself through its static load(AdViewRegistry); adapters not in the build
 * are skipped.
 */
public class AdViewRegistry {
    private static final String[] ADAPTERS = {
            "com.elvador.ad.adapters.AdViewBIDAdapter",
            "com.elvador.ad.natives.adapters.AdViewBIDAdapter",
            "com.elvador.ad.screen.interstitial.adapters.AdViewBIDAdapter",
            "com.elvador.ad.screen.interstitial.adapters.AdFillAdapter",
            "com.elvador.ad.screen.spread.adapters.AdViewBIDAdapter",
            "com.elvador.ad.video.adapters.AdViewBIDVideoAdapter"};

    private static AdViewRegistry instance;
    private HashMap<String, Class<? extends AdViewAdapter>> adapters = new HashMap<>();

    private AdViewRegistry() {
        for (String name : ADAPTERS) {
            try {
                // invoke gets null as target because load is static; any failure, such as the
                // class being absent, is logged and the loop goes on.
                Class.forName(name).getMethod("load", AdViewRegistry.class).invoke(null, this);
            } catch (Exception e) {
                AdViewUtil.logInfo("adapter not loaded: " + name);
            }
        }
    }

    public static synchronized AdViewRegistry getInstance() {
        if (instance == null) {
            instance = new AdViewRegistry();
        }
        return instance;
    }

    public void registerAdapter(String typeKey, Class<? extends AdViewAdapter> adapterClass) {
        // Registering the same typeKey again replaces the earlier class.
        adapters.put(typeKey, adapterClass);
    }

    public Class<? extends AdViewAdapter> getAdapterClass(String typeKey) {
        return adapters.get(typeKey);
    }
}
