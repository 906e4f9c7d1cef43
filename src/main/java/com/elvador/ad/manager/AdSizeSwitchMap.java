/*
 * Maps each size enum constant's ordinal to a small case number (1 to 4) so code can switch on
 * sizes through these arrays. Ordinals that are never assigned read 0. Each assignment catches
 * NoSuchFieldError, so a constant missing from the loaded enum leaves its slot at 0 instead of
 * failing class initialization.
 */
package com.elvador.ad.manager;

import com.elvador.ad.InitConfiguration;

// Ordinal-to-case tables used when switching over the configuration's size enums
final class AdSizeSwitchMap {
    static final int[] adGdtSizeCases = new int[InitConfiguration.AdGdtSize.values().length];
    static final int[] adSizeCases;

    static {
        try {
            adGdtSizeCases[InitConfiguration.AdGdtSize.BANNER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        adSizeCases = new int[InitConfiguration.AdSize.values().length];
        try {
            adSizeCases[InitConfiguration.AdSize.BANNER_SMART.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            adSizeCases[InitConfiguration.AdSize.BANNER_AUTO_FILL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            adSizeCases[InitConfiguration.AdSize.BANNER_480X75.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            adSizeCases[InitConfiguration.AdSize.BANNER_728X90.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
