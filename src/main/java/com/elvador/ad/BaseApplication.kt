package com.elvador.ad

import android.app.Application
import android.content.Context

import com.elvador.ad.manager.AdViewBannerManager
import com.elvador.ad.manager.AdViewNativeManager
import com.taobao.sophix.SophixManager

abstract class BaseApplication : Application() {

    /**
     * The patch manager is set up here because this runs before onCreate and before most app
     * classes are used.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        SophixManager.getInstance()
                .setContext(this)
                .setAppVersion(getVersion())
                .setSecretMetaData("your-app-id", resources.getString(R.string.ali_secret), resources.getString(R.string.ali_rsa))
                .setEnableFullLog()
                .initialize()
    }

    override fun onCreate() {
        super.onCreate()
        initAd()
        // Patch query runs after ads are set up and after attachBaseContext has initialized the
        // manager.
        SophixManager.getInstance().queryAndLoadNewPatch()
        com.c.a.b.b(this, resources.getString(R.string.umeng_key), "")
    }

    private fun initAd() {
        // Banner and native managers share one configuration and the same ad key resource.
        val configuration = InitConfiguration.Builder(this)
                .setAdSize(InitConfiguration.AdSize.BANNER_AUTO_FILL)
                .setBannerCloseble(InitConfiguration.BannerSwitcher.DEFAULT)
                .build()
        AdViewBannerManager.getInstance(this).init(configuration, resources.getString(R.string.ad_key))
        AdViewNativeManager.getInstance(this).init(configuration, resources.getString(R.string.ad_key))
    }

    /**
     * Subclasses give the version string that decides which patches apply.
     */
    abstract fun getVersion(): String

    abstract fun fixExit()
}
