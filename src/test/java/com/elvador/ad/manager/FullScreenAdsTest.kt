package com.elvador.ad.manager

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.elvador.ad.AdviewWebView
import com.elvador.ad.InitConfiguration
import com.elvador.ad.interfaces.AdViewInstlListener
import com.elvador.ad.interfaces.AdViewSpreadListener
import com.elvador.ad.interfaces.AdViewVideoListener
import com.elvador.ad.server.AdServer
import com.elvador.ad.sub.video.vast.activity.VASTAdActivity
import com.elvador.sequence.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLDecoder
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class FullScreenAdsTest {
    companion object {
        const val KEY = "fullscreen"

        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }

    /**
     * A new list for each test, since JUnit makes a new instance per test method.
     */
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Same polling as in AdViewManagerTest: each round idles the main looper, then tries `value`,
     * about every 50 ms until the deadline.
     */
    private fun <T : Any> until(seconds: Int = 10, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            assertTrue("timed out; events $events", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    private fun seen(part: String) = AdServer.requests.any { it.contains(part) }

    /**
     * Order is not checked and extra entries are allowed; it returns once every given entry has
     * appeared at least once.
     */
    private fun happened(vararg event: String) = until { events.takeIf { it.containsAll(event.toList()) } }

    // An activity with the manager's config for KEY fetched.
    private fun ready(manager: AdViewManager, suffix: String, init: (InitConfiguration, Array<String>) -> Unit): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // `init` is passed as a method reference, so one helper serves each manager's own `init`.
        init(InitConfiguration.Builder(activity).build(), arrayOf(KEY))
        until { manager.hasConfig(KEY + suffix).takeIf { it } }
        return activity
    }

    private fun instlListener() = object : AdViewInstlListener {
        override fun onAdClick(uuid: String?) { events += "click $uuid" }
        override fun onAdDismiss(uuid: String?) { events += "dismiss $uuid" }
        override fun onAdDisplay(uuid: String?) { events += "display $uuid" }
        override fun onAdFailed(uuid: String?) { events += "failed $uuid" }
        override fun onAdRecieved(uuid: String?) { events += "received $uuid" }
    }

    private fun spreadListener() = object : AdViewSpreadListener {
        override fun onAdClick(uuid: String?) { events += "click $uuid" }
        override fun onAdClose(uuid: String?) { events += "close $uuid" }
        override fun onAdDisplay(uuid: String?) { events += "display $uuid" }
        override fun onAdFailed(uuid: String?) { events += "failed $uuid" }
        override fun onAdRecieved(uuid: String?) { events += "received $uuid" }
        // Left empty here; `customSplashHandsItsContainerToTheListener` overrides it.
        override fun onAdSpreadNotifyCallback(uuid: String?, viewGroup: ViewGroup?, x: Int, y: Int) {}
    }

    private fun videoListener() = object : AdViewVideoListener {
        override fun onAdClose(uuid: String?) { events += "close $uuid" }
        override fun onAdFailed(uuid: String?) { events += "failed $uuid" }
        override fun onAdPlayEnd(uuid: String?, success: Boolean?) { events += "end $uuid" }
        override fun onAdPlayStart(uuid: String?) { events += "start $uuid" }
        override fun onAdReady(uuid: String?) { events += "ready $uuid" }
        override fun onAdRecieved(uuid: String?) { events += "received $uuid" }
    }

    @Test
    fun interstitialIsShownClickedAndDismissed() {
        val manager = AdViewInstlManager.getInstance(RuntimeEnvironment.getApplication())
        val activity = ready(manager, "_instl", manager::init)
        manager.requestAd(activity, KEY, instlListener())
        happened("received $KEY")

        // Shown only after "received", so the ad is already loaded when the dialog opens.
        manager.showAd(activity, KEY)
        happened("display $KEY")
        val dialog = until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        until { seen("/agent/display?ad=i").takeIf { it } }
        // The ad is the first child of the dialog's content frame, and its first child takes the
        // click.
        val ad = dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        ad.getChildAt(0).performClick()
        happened("click $KEY")
        until { seen("/agent/click?ad=i").takeIf { it } }
        val landing = until { shadowOf(activity.application).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, landing.action)
        assertTrue(landing.dataString, landing.dataString!!.contains("/landing?ad=i"))

        // Cancelling the dialog must reach the listener as onAdDismiss.
        dialog.cancel()
        happened("dismiss $KEY")
    }

    @Test
    fun splashFillsTheFrameCountsDownAndClosesOrTakesATap() {
        val manager = AdViewSpreadManager.getInstance(RuntimeEnvironment.getApplication())
        val activity = ready(manager, "_spread", manager::init)
        manager.setSpreadNotifyType(AdViewSpreadManager.NOTIFY_COUNTER_NUM)
        // Each call puts a new frame into the activity, so a second call replaces the first
        // splash. It waits for view 70001 to appear inside the frame.
        fun splash(): View {
            val frame = FrameLayout(activity)
            activity.setContentView(frame)
            manager.request(activity, KEY, spreadListener(), frame)
            happened("received $KEY", "display $KEY")
            return until { frame.findViewById<View>(70001) }
        }
        val first = splash()
        // 1 s to skip and 3 s shown: the counter starts at 4, the skip shows after 1 s, it closes after 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Looked up from the root view, since the skip view is not searched inside the ad view.
        val skip = first.rootView.findViewById<TextView>(70008)!!
        // One second into a four-second counter, the skip view reads "3s 跳过" and is visible.
        assertEquals("3s 跳过" to View.VISIBLE, skip.text.toString() to skip.visibility)
        // Ten seconds of looper time are well past the four seconds after which the splash closes
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        happened("close $KEY")

        // Cleared, so the second round waits for fresh events rather than those of the first.
        events.clear()
        val image = splash()
        val time = SystemClock.uptimeMillis()
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 6f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5f, 6f, 0))
        happened("click $KEY")
        // The click report must carry the touch point (5, 6), with the comma URL-encoded as %2C.
        until { AdServer.requests.lastOrNull { it.contains("/agent/click?ad=s") && it.endsWith("abs=5%2C6") } }
    }

    @Test
    fun videoIsFetchedPlayedToTheEndAndClosed() {
        val manager = AdViewVideoManager.getInstance(RuntimeEnvironment.getApplication())
        val activity = ready(manager, "_video", manager::init)
        manager.requestAd(activity, KEY, videoListener())
        happened("received $KEY", "ready $KEY")
        // Both the VAST request and the media fetch have been made by the time "ready" arrives.
        assertTrue(seen("/agent/vast?") && seen("/media/"))
        // Exactly these two events in this order, with nothing played or closed yet.
        assertEquals(listOf("received $KEY", "ready $KEY"), events.toList())

        manager.playVideo(activity, KEY)
        val started = until { shadowOf(activity.application).nextStartedActivity }
        // The player is built from the intent the manager started; onPrepared and onCompletion are
        // then called directly with no media player.
        val player = Robolectric.buildActivity(VASTAdActivity::class.java, started).setup().get()
        player.onPrepared(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        happened("start $KEY")
        player.onCompletion(null)
        happened("end $KEY")
        // Clicking view 10001 of the player must reach the listener as onAdClose.
        player.findViewById<View>(10001)!!.performClick()
        happened("close $KEY")
    }

    @Test
    fun noFillReachesOnAdFailedOfEachKind() {
        val app = RuntimeEnvironment.getApplication()
        val instl = AdViewInstlManager.getInstance(app)
        val spread = AdViewSpreadManager.getInstance(app)
        val video = AdViewVideoManager.getInstance(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val config = InitConfiguration.Builder(activity).build()
        // All three managers share one config and fetch theirs before fill is turned off.
        instl.init(config, arrayOf(KEY))
        spread.init(config, arrayOf(KEY))
        video.init(config, arrayOf(KEY))
        until { (instl.hasConfig(KEY + "_instl") && spread.hasConfig(KEY + "_spread") && video.hasConfig(KEY + "_video")).takeIf { it } }
        AdServer.fill = false
        try {
            // Delegation keeps every other callback recording as usual, while onAdFailed names its
            // kind, so the three failures can be told apart.
            instl.requestAd(activity, KEY, object : AdViewInstlListener by instlListener() {
                override fun onAdFailed(uuid: String?) { events += "instl failed $uuid" }
            })
            spread.request(activity, KEY, object : AdViewSpreadListener by spreadListener() {
                override fun onAdFailed(uuid: String?) { events += "spread failed $uuid" }
            }, FrameLayout(activity))
            video.requestAd(activity, KEY, object : AdViewVideoListener by videoListener() {
                override fun onAdFailed(uuid: String?) { events += "video failed $uuid" }
            })
            happened("instl failed $KEY", "spread failed $KEY", "video failed $KEY")
            // No kind may report an ad as received or ready while nothing fills.
            assertTrue(events.toString(), events.none { it.startsWith("received") || it.startsWith("ready") })
            // Let the retries of the last rations run out before ads are filled again.
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            AdServer.fill = true
        }
    }

    // The splash manager with its config for KEY fetched, and a frame that fills an activity for it.
    private fun splashFrame(): Triple<AdViewSpreadManager, Activity, FrameLayout> {
        val manager = AdViewSpreadManager.getInstance(RuntimeEnvironment.getApplication())
        val activity = ready(manager, "_spread", manager::init)
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        return Triple(manager, activity, frame)
    }

    @Test
    fun customSplashHandsItsContainerToTheListener() {
        val (manager, activity, frame) = splashFrame()
        // The manager is a shared instance, so its notify type is saved and set back in `finally`.
        val type = manager.getNotifyType()
        manager.setSpreadNotifyType(AdViewSpreadManager.NOTIFY_COUNTER_CUSTOM)
        try {
            var container: ViewGroup? = null
            manager.request(activity, KEY, object : AdViewSpreadListener by spreadListener() {
                override fun onAdSpreadNotifyCallback(uuid: String?, viewGroup: ViewGroup?, x: Int, y: Int) {
                    container = viewGroup
                    events += "notify $uuid $x $y"
                }
            }, frame)
            // The container is a RelativeLayout; the listener takes a ViewGroup. 1 s to skip, 3 s shown.
            happened("notify $KEY 1 3")
            // The container handed to the listener must be the view with id 70009.
            assertEquals(70009, container!!.id)
        } finally {
            manager.setSpreadNotifyType(type)
        }
    }

    @Test
    fun aSplashWhoseAdIsLateClosesAfterThreeSeconds() {
        val (manager, activity, frame) = splashFrame()
        // Delays the bid reply by wall time, while the loop below moves the looper's clock on in
        // one-second steps.
        AdServer.bidDelayMillis = 1000
        try {
            manager.request(activity, KEY, spreadListener(), frame)
            // The app's clock passes the three seconds while the ad is still on its way.
            until {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                events.takeIf { "close $KEY" in it }
            }
            // "close" must come before any other event: no ad was received or shown first.
            assertEquals("close $KEY", events.first())
            // Let the late ad land before the next test.
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            AdServer.bidDelayMillis = 0
        }
    }

    @Test
    fun theSplashRequestCarriesTheAppNameAndUserAgentWhole() {
        val (manager, activity, frame) = splashFrame()
        val label = activity.applicationInfo.nonLocalizedLabel
        // The label holds characters that form encoding must escape (&, +, a space and non-ASCII),
        // which must come back unchanged after decoding.
        activity.applicationInfo.nonLocalizedLabel = "Tom & Jerry 故事+1"
        try {
            manager.request(activity, KEY, spreadListener(), frame)
            happened("received $KEY")
        } finally {
            activity.applicationInfo.nonLocalizedLabel = label
        }
        // Takes the text after the second space of the recorded line as the form, from the last
        // bid POST whose form has st=4.
        val form = AdServer.requests.last { it.startsWith("POST /agent/bid") && it.contains("&st=4&") }.substringAfter(" ").substringAfter(" ")
            .split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        // Both values must decode to exactly the app's label and the default WebView user agent.
        assertEquals("Tom & Jerry 故事+1" to WebSettings.getDefaultUserAgent(activity), form["an"] to form["ua"])
    }

    // The video of KEY played from the start; requests holds what the server got since then.
    private fun player(times: Int = 1): Pair<VASTAdActivity, () -> List<String>> {
        val manager = AdViewVideoManager.getInstance(RuntimeEnvironment.getApplication())
        val activity = ready(manager, "_video", manager::init)
        manager.requestAd(activity, KEY, videoListener())
        happened("ready $KEY")
        manager.playVideo(activity, KEY)
        val started = until { shadowOf(activity.application).nextStartedActivity }
        // The fetched playlist is repeated `times` times: one model with `times` = 3 gives three
        // models.
        val models = started.getSerializableExtra("vastModels") as ArrayList<*>
        started.putExtra("vastModels", ArrayList((1..times).flatMap { models }))
        // The request count is taken before the player starts, so the returned function lists only
        // the requests made since.
        val before = AdServer.requests.size
        return Robolectric.buildActivity(VASTAdActivity::class.java, started).setup().get() to { AdServer.requests.drop(before) }
    }

    @Test
    fun theCompanionIsViewedOnceAndATapOnItOpensItOnce() {
        val (player, requests) = player()
        player.onPrepared(null)
        // After the first creativeView report, a further 500 ms of waiting must not bring a second
        // one.
        until { requests().takeIf { it.any { it.contains("event=creativeView") } } }
        Thread.sleep(500)
        assertEquals(1, requests().count { it.contains("event=creativeView") })

        val companion = player.findViewById<View>(10003)!!
        val time = SystemClock.uptimeMillis()
        // A down, a move at 20 ms and an up at 50 ms, all at (5, 6): one tap with a small drag in
        // between.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_MOVE to 20L, MotionEvent.ACTION_UP to 50L)) {
            companion.dispatchTouchEvent(MotionEvent.obtain(time, time + at, action, 5f, 6f, 0))
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains every started activity: exactly one must open, and it must be AdviewWebView.
        val opened = generateSequence { app.nextStartedActivity }.toList()
        assertEquals(listOf(AdviewWebView::class.java.name), opened.map { it.component!!.className })
    }

    @Test
    fun eachVideoOfAPlaylistReportsItsEnd() {
        val (player, requests) = player(3)
        // Three prepare-and-complete rounds, one for each copy in the playlist.
        repeat(3) {
            player.onPrepared(null)
            player.onCompletion(null)
        }
        until { requests().takeIf { it.count { it.contains("event=complete") } == 3 } }
        // Waits another 500 ms after the third report, to make sure no extra completion follows.
        Thread.sleep(500)
        assertEquals(3, requests().count { it.contains("event=complete") })
    }

    @Test
    fun aCompanionGivenAsASecurePageIsLoadedAsThatPage() {
        // Set only while the ad is fetched and the player is built, then cleared in `finally`.
        AdServer.companionPage = "https://127.0.0.1/companion"
        val player = try {
            player().first
        } finally {
            AdServer.companionPage = null
        }
        player.onPrepared(null)
        // The companion view 10003 must have loaded that exact HTTPS URL.
        assertEquals("https://127.0.0.1/companion", shadowOf(player.findViewById<WebView>(10003)!!).lastLoadedUrl)
    }
}
