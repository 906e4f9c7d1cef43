package com.elvador.ad.manager

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elvador.ad.AdViewLayout
import com.elvador.ad.DownloadService
import com.elvador.ad.interfaces.AdViewBannerListener
import com.elvador.ad.interfaces.AdViewNativeListener
import com.elvador.ad.natives.NativeAdInfo
import com.elvador.ad.server.AdServer
import com.elvador.sequence.R
import com.elvador.sequence.StandIns
import com.elvador.sequence.activity.user.IntegralActivity
import com.elvador.sequence.base.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AdViewManagerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }

    /**
     * Both are read afresh on each use; `key` comes from the app's string resources.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val key: String get() = app.getString(R.string.ad_key)

    /**
     * Each round first idles the main looper so posted callbacks run, then tries `value` and
     * returns its first non-null result. With the default of 10, `end` lies 10000 ms ahead,
     * checked about every 50 ms. Boolean conditions are passed as `takeIf { it }`, so `false`
     * becomes null and keeps polling.
     */
    private fun <T : Any> until(seconds: Int = 10, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // The deadline is checked only after the value was tried, so a condition met in the
            // last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    private fun seen(part: String) = AdServer.requests.any { it.contains(part) }

    // The SDK keeps its configs in statics: loaded once per sandbox, by the first app's init.
    private fun configsLoaded() = until {
        (AdViewBannerManager.getInstance(app).hasConfig(key + "_banner")
                && AdViewNativeManager.getInstance(app).hasConfig(key + "_native")).takeIf { it }
    }

    /**
     * The down and the up land on the same point 50 ms apart, in the view's own coordinates; the
     * default (1, 1) sits at its top-left corner.
     */
    private fun tap(view: View, x: Float = 1f, y: Float = 1f) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun integralPage(): IntegralActivity {
        configsLoaded()
        // The banner slot is kept across pages (and tests): empty it, so that every ad in it is this page's.
        AdViewBannerManager.getInstance(app).getAdViewLayout(app, key).removeAllViews()
        // `?:` keeps the first closure, so a test that opens the page twice still restores the
        // token from before its first visit. JUnit makes a new instance per test, so `logOut`
        // starts null each time.
        val token = MainApplication.user.token
        logOut = logOut ?: { MainApplication.user.token = token }
        MainApplication.user.token = "token4"
        return Robolectric.buildActivity(IntegralActivity::class.java).setup().get()
    }

    // The user is kept in a static: hand it back as it was.
    private var logOut: (() -> Unit)? = null

    /**
     * Runs after every test; it does nothing when the test never opened the integral page.
     */
    @After
    fun restoreUser() {
        logOut?.invoke()
    }

    /**
     * Returns null, and so keeps `until` polling, unless the slot's AdViewLayout holds a ViewGroup
     * built for this very activity that contains the text view 10002. The context check rejects a
     * view left over from an earlier page.
     */
    private fun bannerAd(activity: IntegralActivity): ViewGroup? {
        val layout = activity.findViewById<ViewGroup>(R.id.banner_ad)!!.getChildAt(0) as? AdViewLayout
        return (layout?.getChildAt(0) as? ViewGroup)?.takeIf { it.context === activity && it.findViewById<TextView>(10002) != null }
    }

    @Test
    fun bannerInTheIntegralPageShowsAndItsClickAndCloseReachTheListener() {
        val activity = integralPage()
        val adView = until { bannerAd(activity) }
        val text = adView.findViewById<TextView>(10002)!!.text.toString()
        assertTrue(text, text.matches(Regex("Ad b\\d+ for $key")))
        // The ad id is the second word of the text: "Ad b3 for KEY" gives "b3".
        val ad = text.split(" ")[1]
        until { seen("/agent/display?ad=$ad").takeIf { it } }
        // onAdDisplay and onAdReady take the loading dialog away
        until { ShadowDialog.getLatestDialog()?.takeIf { !it.isShowing } }

        // Taps the ad view's second child at its (1, 1).
        tap(adView.getChildAt(1))
        until { (seen("/agent/click?ad=$ad") && seen("/report?type=click&suffix=_banner")).takeIf { it } }
        // `nextStartedActivity` takes the intent off the queue, so each started activity is seen
        // only once.
        val landing = until { shadowOf(activity.application).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, landing.action)
        assertTrue(landing.dataString!!.contains("/landing?ad=$ad"))
        // onAdClick asks the backend for five points
        val toast = until { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("幸运获得5积分") } }
        assertTrue(toast, toast.contains("当前总积分为"))

        // A tap on view 10006 must leave the page's banner slot with no children.
        tap(adView.findViewById<View>(10006)!!)
        until { (activity.findViewById<ViewGroup>(R.id.banner_ad)!!.childCount == 0).takeIf { it } }
    }

    @Test
    fun nativeAdsFillTheIntegralListAndAClickIsReported() {
        val activity = integralPage()
        val list = activity.findViewById<RecyclerView>(R.id.erv)!!
        // Waits until the adapter has items and the list has laid out its first row.
        val row = until { list.getChildAt(0)?.takeIf { list.adapter!!.itemCount > 0 } }
        val title = row.findViewById<TextView>(R.id.title)!!.text.toString()
        assertTrue(title, title.matches(Regex("Native n\\d+ for $key")))
        val ad = title.split(" ")[1]
        // The row's third child shows the position key that the ad was requested for.
        assertEquals("Position " + key + "_native", (row as ViewGroup).getChildAt(2).let { it as TextView }.text.toString())
        until { seen("GET /img/$ad.png").takeIf { it } }

        // Touches the list, not the row, 2 px inside the row's top-left corner, so the list routes
        // the touch to the row.
        tap(list, row.left + 2f, row.top + 2f)
        until { (seen("/agent/click?ad=$ad") && seen("/report?type=click&suffix=_native")).takeIf { it } }
        until { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("幸运获得2积分") } }
    }

    @Test
    fun aDownloadAdInTheIntegralListFetchesItsPackageAndHandsItToTheInstaller() {
        // Every second native ad the server hands out is a download ad: one of two visits shows one.
        val download = (1..2).firstNotNullOf {
            val list = integralPage().findViewById<RecyclerView>(R.id.erv)!!
            val row = until { list.getChildAt(0) }
            tap(list, row.left + 2f, row.top + 2f)
            // a link ad opens its landing page instead
            shadowOf(RuntimeEnvironment.getApplication()).run { nextStartedService.also { clearNextStartedActivities() } }
        }
        val url = download.getStringExtra("adview_url")!!
        assertTrue(url, url.matches(Regex(".*/apk/n\\d+\\.apk")))

        // Runs the download service's work synchronously. It must then start a VIEW activity for
        // an APK whose file holds "apk " followed by the URL's path.
        Robolectric.buildIntentService(DownloadService::class.java, download).create().handleIntent()
        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        assertEquals("apk " + URL(url).path, File(install.data!!.path!!).readText())
    }

    @Test
    fun bannerRotatesOnTheConfiguredInterval() {
        val manager = AdViewBannerManager.getInstance(app)
        // A plain activity, so that only this test's slot is on screen.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val layout = manager.getAdViewLayout(activity, "rotating")
        activity.setContentView(layout)
        // Set before `init`, so the config fetched below carries the one-second interval.
        AdServer.rotateSeconds = 1
        try {
            // A key of its own, so that its config is fetched now, with this interval.
            manager.init(AdViewManager.getConfiguration(), arrayOf("rotating"))
            until { manager.hasConfig("rotating_banner").takeIf { it } }
            manager.requestAd(activity, "rotating", null)
            fun shown() = ((layout.getChildAt(0) as? ViewGroup)?.findViewById<TextView>(10002))?.text?.toString()
            val first = until { shown() }
            // A text different from the first means the slot has rotated at least once.
            val next = until { shown()?.takeIf { it != first } }
            assertTrue(next, next.matches(Regex("Ad b\\d+ for rotating")))

            // While the slot is not shown the turn is skipped, and taken again once it shows.
            layout.visibility = View.GONE
            // The number of bids for this key so far; hiding the slot must not add to it.
            val bids = AdServer.requests.count { it.contains("aid=rotating") }
            // 2.5 s of wall time spans more than two one-second turns while the looper keeps
            // idling.
            val end = System.currentTimeMillis() + 2500
            until { (System.currentTimeMillis() > end).takeIf { it } }
            assertEquals(next, shown())
            assertEquals(bids, AdServer.requests.count { it.contains("aid=rotating") })
            layout.visibility = View.VISIBLE
            until { shown()?.takeIf { it != next } }
        } finally {
            // Restores the server's interval and the config already held in memory, and hides the
            // layout so its later turns are skipped.
            AdServer.rotateSeconds = 30
            layout.visibility = View.GONE
            manager.getAdRation("rotating_banner")?.extra?.rotateInterval = 30
        }
    }

    @Test
    fun failedRequestsReachOnAdFailed() {
        // With fill off, neither the banner nor the native request of the page is answered with an
        // ad.
        AdServer.fill = false
        try {
            integralPage()
            // Nothing fills: only the native listener's onAdFailed takes the loading dialog away.
            until { ShadowDialog.getLatestDialog()?.takeIf { !it.isShowing } }
        } finally {
            AdServer.fill = true
        }
        // Synchronized, so listener writes and the reads in `until` share one lock.
        val failed = java.util.Collections.synchronizedList(mutableListOf<String?>())
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // No config has been fetched for this key, so the only callback expected is a single
        // onAdFailed naming it.
        AdViewBannerManager.getInstance(app).requestAd(activity, "unconfigured", object : AdViewBannerListener {
            override fun onAdClick(key: String?) {}
            override fun onAdDisplay(key: String?) {}
            override fun onAdClose(key: String?) {}
            override fun onAdFailed(key: String?) { failed += key }
            override fun onAdReady(key: String?) {}
        })
        until { failed.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("unconfigured"), failed)
    }

    /**
     * Requests `count` native ads for the page's key and waits until the listener has received
     * exactly that many.
     */
    private fun nativeAds(count: Int): List<NativeAdInfo> {
        configsLoaded()
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val ads = java.util.Collections.synchronizedList(mutableListOf<NativeAdInfo>())
        AdViewNativeManager.getInstance(app).requestAd(activity, key, count, object : AdViewNativeListener {
            override fun onAdRecieved(uuid: String?, list: ArrayList<*>?) { list!!.forEach { ads += it as NativeAdInfo } }
            override fun onAdFailed(uuid: String?) {}
            override fun onAdStatusChanged(uuid: String?, status: Int) {}
        })
        return until { ads.takeIf { it.size == count } }
    }

    @Test
    fun nativeAdsCarryTheSizesOfTheirImageAndIcon() {
        val ad = nativeAds(1)[0]
        assertEquals(listOf(64, 32, 16, 16), listOf(ad.imageWidth, ad.imageHeight, ad.iconWidth, ad.iconHeight))
    }

    /**
     * The server sends the first ad without an id. The second ad, displayed and clicked on a
     * detached frame, must still report both events under its own id.
     */
    @Test
    fun aNativeAdIsClickedAndShownWhenAnotherAdOfItsListHasNoId() {
        AdServer.firstNativeWithoutId = true
        val ad = try {
            nativeAds(2)[1]
        } finally {
            AdServer.firstNativeWithoutId = false
        }
        val id = ad.title.split(" ")[1]
        val view = android.widget.FrameLayout(app)
        ad.onDisplay(view)
        ad.onClick(view)
        until { (seen("/agent/display?ad=$id") && seen("/agent/click?ad=$id")).takeIf { it } }
    }
}
