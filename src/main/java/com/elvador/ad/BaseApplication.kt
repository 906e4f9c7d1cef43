/*
 * A base Application that sets up hot-fix patching as soon as the base context is attached. Then,
 * in onCreate, it initialises the banner and native ad managers, checks for new patches and starts
 * analytics. Subclasses supply the version string passed to the patch manager and fixExit(), which
 * is called when a stored patch is reported.
 */
package com.elvador.ad

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.elvador.ad.manager.AdViewBannerManager
import com.elvador.ad.manager.AdViewNativeManager
import com.taobao.sophix.manager.SophixManagerImpl

abstract class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so initialize() is called before any of the ad
        // or analytics setup below.
        with(SophixManagerImpl.getInstance()) {
            setApplication(this@BaseApplication)
            setAppVersion(getVersion())
            setSecrets("your-app-id", resources.getString(R.string.ali_secret), resources.getString(R.string.ali_rsa))
            enableLogging()
            // 12: a patch was stored while running and loads only at the next start.
            setLoadStatusListener { _, code, _, _ -> if (code == 12) Handler(Looper.getMainLooper()).post { fixExit() } }
            initialize()
            // Counts this launch; the count is cleared once the patches have loaded without a crash.
            prepareCrashHandler()
        }
    }

    override fun onCreate() {
        super.onCreate()
        initAd()
        // This uses the patch manager configured and initialised in attachBaseContext.
        SophixManagerImpl.getInstance().queryAndLoadNewPatch()
        com.umeng.analytics.MobclickAgent.startWithConfigure(com.umeng.analytics.MobclickAgent.UMAnalyticsConfig(this, resources.getString(R.string.umeng_key), ""))
    }

    private fun initAd() {
        // Both ad managers get this one configuration, with an auto-fill banner size and the
        // default close switch, plus the same ad key.
        val configuration = InitConfiguration.Builder(this)
                .setAdSize(InitConfiguration.AdSize.BANNER_AUTO_FILL)
                .setBannerClosable(InitConfiguration.BannerSwitcher.DEFAULT)
                .build()
        AdViewBannerManager.getInstance(this).init(configuration, arrayOf(resources.getString(R.string.ad_key)))
        AdViewNativeManager.getInstance(this).init(configuration, arrayOf(resources.getString(R.string.ad_key)))
    }

    abstract fun getVersion(): String

    abstract fun fixExit()
}
