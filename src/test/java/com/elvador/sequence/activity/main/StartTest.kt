/*
 * Drives the app's launch screen under Robolectric after StandIns.start() has run once for the
 * class, covering the version dialog, the first-run help pages, the timed splash and the
 * saved-login path. Each test sets StubServer's newVersion and lastVersion, and the default shared
 * preferences, before launching StartActivity. It then follows the launch chain through the
 * intents recorded on the application shadow, one per next() call. The after-hook puts the
 * versions back to 3 and 1 and clears the user and MainApplication's activity registry, because
 * those are process-wide statics the next test would otherwise inherit.
 */
package com.elvador.sequence.activity.main

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.elvador.sequence.R
import com.elvador.sequence.StandIns
import com.elvador.sequence.waitFor
import com.elvador.sequence.activity.user.HelpActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        /**
         * JvmStatic turns the companion function into a static method, which JUnit requires of a
         * BeforeClass hook, so it runs once before the first test.
         */
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }

    /**
     * A getter is read on every use, so each test sees the application Robolectric built for that
     * test rather than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val user get() = MainApplication.user

    @After
    fun restore() {
        // With the defaults of 3 and 1 no update dialog appears, as firstRunShowsTheHelpPagesOnce
        // asserts; tests that raise them rely on this reset.
        StubServer.newVersion = 3
        StubServer.lastVersion = 1
        user.reset()
        MainApplication.activities.clear()
        MainApplication.currentActivity = null
    }

    /** Launches the start screen, which shows the splash and checks the version. */
    private fun splash(): Activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    /**
     * Clears the first-run flag and sets spLogin in the default preferences; apply updates the
     * in-memory values at once, so the activity launched next already reads them.
     */
    private fun laterRun(login: Boolean = false) = app.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
            .putBoolean("first", false).putBoolean("spLogin", login).apply()

    /**
     * The safe cast gives null until the latest dialog is an AlertDialog, which is what waitFor is
     * given to wait on.
     */
    private fun updateDialog() = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }

    /**
     * nextStartedActivity removes the intent it returns, so each call consumes one launch and a
     * second next() needs a later start.
     */
    private fun next(): Intent = waitFor { shadowOf(app).nextStartedActivity }

    /**
     * Depth-first collection of every TextView's text; Buttons are TextViews, so for a dialog's
     * decorView the title, message and button labels are all included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun newerVersionOffersUpdateAndSkipGoesOn() {
        // A server version of 4 against the installed 0.0.3 triggers the update offer; lastVersion
        // stays 1, so the dialog has a skip button rather than the forced form below.
        StubServer.newVersion = 4
        splash()
        val dialog = updateDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("版本更新", "v0.0.3 >> v0.0.4")))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).run {
            assertEquals("跳过", text)
            performClick()
        }
        // With no preferences written this counts as a first run, so skipping continues to the
        // help pages.
        assertEquals(HelpActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun forcedUpdateOpensTheDownloadAndGoesNoFurther() {
        StubServer.newVersion = 4
        // Raising lastVersion to the new version makes the update forced: the dialog is marked as
        // important and its negative button reads cancel instead of skip.
        StubServer.lastVersion = 4
        val splash = splash()
        val dialog = updateDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("(重要更新)"))
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val download = next()
        assertEquals(Intent.ACTION_VIEW, download.action)
        // The positive button views the APK at the server's fixed download path.
        assertEquals(StandIns.server + "/sequence/files/sequence.apk", download.dataString)
        // Advancing the main looper 3 s runs any delayed navigation; none is posted, so after the
        // download the splash only finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun firstRunShowsTheHelpPagesOnce() {
        splash()
        val help = next()
        assertEquals(HelpActivity::class.java.name, help.component!!.className)
        // newVersion is the default 3 here, so the first launch goes straight to help with no
        // update dialog.
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
        val pages = Robolectric.buildActivity(HelpActivity::class.java, help).setup().get()
        val pager = pages.findViewById<ViewPager>(R.id.pager)!!
        assertEquals(3, pager.adapter!!.count)
        // Changing the page and idling lets the pager's change handling update the title to page 2
        // of 3.
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(pages.window.decorView).contains("帮助说明(2/3)"))

        pages.findViewById<View>(R.id.detail)!!.performClick()
        val detail = next()
        // The detail button passes the current page, 1 after the change above, as the index extra.
        assertEquals(1, detail.getIntExtra("index", -1))
        val shown = texts(Robolectric.buildActivity(DetailActivity::class.java, detail).setup().get().window.decorView)
        // The detail screen shows the help_detail array entry at that same index.
        assertTrue(shown.containsAll(listOf("帮助说明", "续写接龙", app.resources.getStringArray(R.array.help_detail)[1])))

        pages.findViewById<View>(R.id.skip)!!.performClick()
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        assertTrue(pages.isFinishing)

        // A second splash in the same test must skip help, which proves the first run was
        // recorded; each poll idles 500 ms so the splash delay can expire.
        splash()
        assertEquals(LoginActivity::class.java.name, waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            shadowOf(app).nextStartedActivity
        }.component!!.className)
    }

    @Test
    fun laterRunShowsTheSplashTwoSecondsThenGoesToLogin() {
        laterRun()
        val start = System.currentTimeMillis()
        val splash = splash()
        // The lambda returns a non-null Boolean only once a dialog exists and is no longer
        // showing, so the wait ends after that dialog closes; the Boolean's value is ignored.
        waitFor { splash.isFinishing.takeIf { ShadowDialog.getLatestDialog()?.isShowing == false } }
        // the app measures the 2 s by the wall clock, which runs on while the test waits for the answer
        assertTrue(shadowOf(app).nextStartedActivity == null || System.currentTimeMillis() - start >= 2000)
        // Advancing the looper 2000 ms runs the posted delay that opens login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        assertTrue(splash.isFinishing)
    }

    private fun savedLoginGoesTo(token: String): String {
        // User keeps the first test's MainApplication for good, so the flag is also put where this run reads it
        laterRun(login = true)
        // A known or unknown token with uid 0 lets the caller tell from uid whether the splash's
        // refresh succeeded.
        user.token = token
        user.uid = 0
        splash()
        return waitFor {
            // Each poll idles 500 ms so the splash's delayed start can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            shadowOf(app).nextStartedActivity
        }.component!!.className
    }

    @Test
    fun savedLoginRefreshesTheTokenAndGoesToMain() {
        // token2 is known to the server: the refresh fills uid 2 and the name, and issues a new
        // token stored in both user.token and spToken.
        assertEquals(MainActivity::class.java.name, savedLoginGoesTo("token2"))
        assertEquals(2, user.uid)
        assertEquals("青衫", user.name.get())
        assertFalse(user.spToken == "token2")
        assertEquals(user.token, user.spToken)
    }

    @Test
    fun savedLoginWithAnUnknownTokenGoesToLogin() {
        // An unknown token fails the refresh, so uid stays 0 and the user is sent to login.
        assertEquals(LoginActivity::class.java.name, savedLoginGoesTo("expired"))
        assertEquals(0, user.uid)
    }
}
