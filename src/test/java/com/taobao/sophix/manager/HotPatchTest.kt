/*
 * Runs the manager from SophixManagerImpl.getInstance through simulated process starts under
 * Robolectric. It checks the status codes its listener or callback receives, the patch files under
 * filesDir/sophix and the keys in the "sophix" preferences. Every test shares that one instance,
 * so the tests rely on two helpers. restart resets three of its private fields by reflection and
 * attaches a new MainApplication. drain runs before each test and after calls that queue work on
 * ThreadUtil. StandIns.start is called once before any test.
 */
package com.taobao.sophix.manager

import android.content.Context
import android.os.Looper
import com.elvador.sequence.StandIns
import com.elvador.sequence.activity.user.HelpActivity
import com.elvador.sequence.base.MainApplication
import com.taobao.sophix.aidl.PatchCallback
import com.taobao.sophix.util.ThreadUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HotPatchTest {
    private val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication
    private val manager = SophixManagerImpl.getInstance()
    private val prefs get() = app.getSharedPreferences("sophix", Context.MODE_PRIVATE)
    /**
     * Patch files are named by version, and a local patch is expected under version -1.
     */
    private fun patch(version: Int) = File(app.filesDir, "sophix/$version.jar")

    /** Lets the queued work of earlier starts finish, so it can't report into this test. */
    @Before
    fun drain() {
        val latch = CountDownLatch(1)
        ThreadUtil.execute { latch.countDown() }
        // Failing here after a minute keeps unfinished background work from reporting into the
        // next test.
        assertTrue(latch.await(60, TimeUnit.SECONDS))
    }

    /** A new process start: the manager's state is fresh and MainApplication attaches again. */
    private fun restart() {
        // These three fields hold the manager's per-start state, so clearing them makes the next
        // start and query behave as in a new process.
        ReflectionHelpers.setField(manager, "initialized", false)
        ReflectionHelpers.setField(manager, "lastQueryTime", 0L)
        ReflectionHelpers.setField(manager, "patchVersion", 0)
        // A fresh MainApplication is attached to the running app's base context, so its start-up
        // work sees the files and preferences earlier starts left.
        ReflectionHelpers.callInstanceMethod<Unit>(MainApplication(), "attachBaseContext",
                ClassParameter.from(Context::class.java, app.baseContext))
    }

    @Test
    fun queriesNeedInitializeThenReportNoNewPatchAndAQuickRepeatIsRefused() {
        val codes = mutableListOf<Int>()
        // Without a restart the manager is left uninitialized, so the query must report exactly
        // code 2.
        ReflectionHelpers.setField(manager, "initialized", false)
        manager.setLoadStatusListener { _, code, _, _ -> codes += code }
        manager.queryAndLoadNewPatch()
        drain()
        assertEquals(listOf(2), codes)
        restart()
        codes.clear()
        manager.setLoadStatusListener { _, code, _, _ -> codes += code }
        // The two queries are issued back to back, and together they must produce exactly 0, 6 and
        // 19 in that order.
        manager.queryAndLoadNewPatch()
        manager.queryAndLoadNewPatch()
        drain()
        assertEquals(listOf(0, 6, 19), codes)
    }

    @Test
    fun localPatchIsRefusedUnlessDebuggableAndOnceStoredTheAppRestarts() {
        restart()
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val file = File(app.cacheDir, "local.jar").apply { writeText("patch") }
        val codes = mutableListOf<Int>()
        // Without setDebuggable(true) the callback gets 21 at once, before any drain, and no -1
        // patch file is written.
        manager.loadLocalPatch(file.path, PatchCallback { _, code, _, _ -> codes += code })
        assertEquals(listOf(21), codes)
        assertFalse(patch(-1).exists())
        manager.setDebuggable(true)
        // Debuggable is turned off in finally so a failing load can't leave the shared manager
        // debuggable for later tests.
        try {
            // Passing the manager's own statusHelper lets its handling run; the assertions below
            // expect the patch stored as version -1 and the app restarted.
            manager.loadLocalPatch(file.path, manager.statusHelper)
            drain()
        } finally {
            manager.setDebuggable(false)
        }
        assertEquals("patch", patch(-1).readText())
        assertEquals(-1, prefs.getInt("hpatch_version", 0))
        // The toast and the finishing of the open HelpActivity only happen once the work posted to
        // the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("当前应用需要重新启动!!!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun threeUnfinishedStartsWipeThePatchesAtTheNextStart() {
        restart()
        drain()
        assertFalse("a finished start is not counted", prefs.contains("happ_crash_num"))
        prefs.edit().putInt("hpatch_version", 5).commit()
        patch(5).writeText("patch")
        // Each restart without a drain counts as an unfinished start; three of them raise
        // happ_crash_num to 3 while patch 5 is kept.
        repeat(3) {
            restart()
            assertTrue(patch(5).exists())
        }
        assertEquals(3, prefs.getInt("happ_crash_num", 0))
        // The fourth start sees a count of 3, deletes the stored patch and counts itself, leaving
        // 1.
        restart()
        assertFalse(patch(5).exists())
        assertEquals(1, prefs.getInt("happ_crash_num", 0))
    }

    @Test
    fun aChangedAppVersionWipesStoredPatches() {
        // The stored app version differs from the 0.0.3 the app now reports, so the next start
        // deletes patch 5, stores 0.0.3 and resets hpatch_version to 0.
        prefs.edit().putString("happ_version", "0.0.2").putInt("hpatch_version", 5).commit()
        // The sophix folder is created here because this test may run before any other has written
        // a patch.
        patch(5).apply { parentFile.mkdirs() }.writeText("patch")
        restart()
        assertFalse(patch(5).exists())
        assertEquals("0.0.3", prefs.getString("happ_version", null))
        assertEquals(0, prefs.getInt("hpatch_version", -1))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }
}
