/*
 * An immutable settings object: the Builder starts with a default for every field, exposes setters
 * for the ad size and the banner close switch only, and build copies all values into public final
 * fields. Every other option keeps its Builder default.
 */
package com.elvador.ad;

import android.content.Context;

/**
 * Settings shared by every ad manager, made through Builder and handed to each manager's init.
 */
public class InitConfiguration {
    public enum AdSize { BANNER_SMART, BANNER_AUTO_FILL, BANNER_480X75, BANNER_728X90 }

    public enum AdGdtSize { BANNER, BANNER_AUTO }

    public enum BannerSwitcher { DEFAULT, CANCLOSED }

    public enum InstlSwitcher { DEFAULT, CANCLOSED }

    public enum Html5Switcher { DEFAULT, SUPPORT, NONSUPPORT }

    public enum InstlControlMode { UNSPECIFIED, USERCONTROL }

    public enum InstlDisplayType { FULLSCREEN_MODE, DIALOG_MODE }

    public enum UpdateMode { DEFAULT, EVERYTIME }

    /**
     * Always the application context, as the Builder stores it.
     */
    public final Context context;
    public final AdSize adSize;
    public final AdGdtSize adGdtSize;
    public final BannerSwitcher bannerSwitcher;
    public final InstlSwitcher instlSwitcher;
    public final Html5Switcher html5Switcher;
    public final InstlControlMode instlControlMode;
    public final InstlDisplayType instlDisplayType;
    public final UpdateMode updateMode;

    /**
     * Reachable only through build; each build returns a new object, so one Builder can produce
     * several configurations.
     */
    private InitConfiguration(Builder builder) {
        this.context = builder.context;
        this.adSize = builder.adSize;
        this.adGdtSize = builder.adGdtSize;
        this.bannerSwitcher = builder.bannerSwitcher;
        this.instlSwitcher = builder.instlSwitcher;
        this.html5Switcher = builder.html5Switcher;
        this.instlControlMode = builder.instlControlMode;
        this.instlDisplayType = builder.instlDisplayType;
        this.updateMode = builder.updateMode;
    }

    public static class Builder {
        private Context context;
        /**
         * Defaults used when the matching setter is never called.
         */
        private AdSize adSize = AdSize.BANNER_SMART;
        private AdGdtSize adGdtSize = AdGdtSize.BANNER;
        private BannerSwitcher bannerSwitcher = BannerSwitcher.DEFAULT;
        private InstlSwitcher instlSwitcher = InstlSwitcher.DEFAULT;
        private Html5Switcher html5Switcher = Html5Switcher.DEFAULT;
        private InstlControlMode instlControlMode = InstlControlMode.UNSPECIFIED;
        private InstlDisplayType instlDisplayType = InstlDisplayType.FULLSCREEN_MODE;
        private UpdateMode updateMode = UpdateMode.DEFAULT;

        public Builder(Context context) {
            // The application context is kept so the settings never hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        public Builder setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        /**
         * Takes a BannerSwitcher value, DEFAULT or CANCLOSED, rather than a boolean.
         */
        public Builder setBannerClosable(BannerSwitcher bannerSwitcher) {
            this.bannerSwitcher = bannerSwitcher;
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration(this);
        }
    }
}
