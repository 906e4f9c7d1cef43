/*
 * Exercises the period screens (creation, compare, release, preview and reward detail) after
 * StandIns.start() has run once for the class. Each test logs in through the real LoginActivity,
 * then checks the lists, dialogs, toasts and intents each screen produces. Expected data is often
 * fetched with post straight from the server under the same token, so assertions follow the
 * server's state rather than fixed numbers. Before each test the process-wide SessionManager's
 * listeners and activities lists are emptied by reflection and its works cleared. After each test
 * the user and MainApplication's activity registry are reset.
 */
package com.elvador.sequence.activity.period

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.elvador.ExRecyclerView
import com.elvador.UniversalAdapter
import com.elvador.sequence.R
import com.elvador.sequence.StandIns
import com.elvador.sequence.dialog
import com.elvador.sequence.find
import com.elvador.sequence.idle
import com.elvador.sequence.press
import com.elvador.sequence.texts
import com.elvador.sequence.toast
import com.elvador.sequence.views
import com.elvador.sequence.started
import com.elvador.sequence.waitFor
import com.elvador.sequence.activity.main.LoginActivity
import com.elvador.sequence.activity.main.LoginTest.Companion.post
import com.elvador.sequence.activity.main.LoginTest.Companion.register
import com.elvador.sequence.activity.user.UserInfoActivity
import com.elvador.sequence.activity.works.WriteActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.model.PeriodController
import com.elvador.sequence.model.SessionManager
import com.elvador.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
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
class PeriodTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val user get() = MainApplication.user

    /** SessionManager lives as long as the process; each test starts as a fresh process would. */
    @Before
    fun freshSession() {
        // Both fields are private, hence the reflection; clearing them drops registrations left by
        // screens from earlier tests.
        for (name in listOf("listeners", "activities"))
            (SessionManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(SessionManager.instance) as MutableList<*>).clear()
        SessionManager.instance.works = null
    }

    @After
    fun logout() {
        user.reset()
        MainApplication.activities.clear()
    }

    /**
     * Fills phone and a fixed password found by hint, presses the view whose id name is button,
     * then waits through started() for the screen login opens.
     */
    private fun login(phone: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        (login.window.decorView.find("手机号") as EditText).setText(phone)
        (login.window.decorView.find("密码") as EditText).setText("123456")
        login.window.decorView.find("button")!!.performClick()
        started()
    }

    /**
     * Builds the screen with the extras each period activity is given here: author uid, work wid,
     * title and chapter.
     */
    private fun <T : Activity> open(type: Class<T>, wid: Int, author: Int, title: String, chapter: Int): T =
            Robolectric.buildActivity(type, Intent().putExtra("uid", author).putExtra("wid", wid)
                    .putExtra("title", title).putExtra("chapter", chapter)).setup().get()

    /**
     * Every ExRecyclerView anywhere under the view, in depth-first order.
     */
    private fun lists(view: View) = view.views().filterIsInstance<ExRecyclerView>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> ExRecyclerView.shown() = waitFor { (adapter as UniversalAdapter<T>).items?.takeIf { it.isNotEmpty() && childCount == it.size } }

    /**
     * Sends a down then an up at the same point 5 px inside the row's top-left corner, 10 ms
     * apart, so the list's touch handling sees a tap on that row; idling lets the resulting start
     * be recorded.
     */
    private fun ExRecyclerView.tapRow(position: Int) {
        val row = getChildAt(position)
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.left + 5f, row.top + 5f, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, row.left + 5f, row.top + 5f, 0))
        idle()
    }

    /**
     * Reads the points figure from the reward dialog's joined text, e.g. a line saying it will
     * consume 6 points gives 6; the !! fails the test if no such line exists.
     */
    private fun amount(dialog: Dialog) = Regex("本次打赏将消耗 (\\d+) 积分").find(dialog.window!!.decorView.texts().joinToString("\n"))!!.groupValues[1].toInt()

    @Test
    fun creationPeriodListsTheEntriesAndOpensMineARandomOneOrTheWriter() {
        login("13800000002")
        val creation = open(CreationActivity::class.java, 1, 1, "星海归途", 4)
        val pager = creation.findViewById<ViewPager>(R.id.pager)!!
        assertEquals(listOf("新锐作品", "已读作品"), (0..1).map { pager.adapter!!.getPageTitle(it) })
        // The first list inside the pager belongs to the first tab.
        val unread = waitFor { lists(pager).firstOrNull() }.shown<com.selnelio.fragment.article.CreationModel>()
        val others = post("works/renews", "wid" to 1, "is_read" to false, token = user.token!!).getJSONArray("data")
        // The list must match the server's entries for wid 1 with is_read false, cid by cid in the
        // same order, and hold none by uid 2, the logged-in user.
        assertEquals((0 until others.length()).map { others.getJSONObject(it).getInt("cid") }, unread.map { it.cid })
        assertTrue(unread.none { it.uid == 2 })

        // Waits for the model's cid to leave -1 before any menu item is clicked.
        waitFor { creation.model.cid.takeIf { it != -1 } }
        shadowOf(creation).clickMenuItem(2)
        val mine = started()
        assertEquals(PrepareActivity::class.java.name, mine.component!!.className)
        assertEquals(2, mine.getIntExtra("uid", 0))
        // Menu item 2 opens the user's own entry: PrepareActivity with uid 2 and the cid the
        // server returns for is_read true.
        assertEquals(post("works/renews", "wid" to 1, "is_read" to true, token = user.token!!).getInt("cid"), mine.getIntExtra("cid", 0))
        shadowOf(creation).clickMenuItem(3)
        val random = started()
        assertEquals(PrepareActivity::class.java.name, random.component!!.className)
        // Menu item 3 opens a random entry, which must be one of the listed cids.
        assertTrue(random.getIntExtra("cid", 0) in unread.map { it.cid })

        user.reset()
        login("13800000004")
        val other = open(CreationActivity::class.java, 1, 1, "星海归途", 4)
        waitFor { lists(other.findViewById(R.id.pager)!!).firstOrNull() }.shown<com.selnelio.fragment.article.CreationModel>()
        shadowOf(other).clickMenuItem(2)
        // This user has no entry, so item 2 asks for confirmation before opening the writer.
        dialog("创作续章?").press("创作")
        val write = started()
        assertEquals(WriteActivity::class.java.name, write.component!!.className)
        assertEquals(4, write.getIntExtra("chapter", 0))
        // surplus is remaining time in ms; 7,200,000 ms is two hours, so it must be positive and
        // at most that.
        assertTrue(write.getLongExtra("surplus", 0) in 1..7200_000L)
    }

    @Test
    fun previewShowsTheTextAndRatesOnlyOnce() {
        login("13800000004")
        val entries = post("works/renews", "wid" to 1, "is_read" to false, token = user.token!!).getJSONArray("data")
        // Takes the entry by uid 3 from the server so the rating applies to a known cid.
        val entry = (0 until entries.length()).map { entries.getJSONObject(it) }.first { it.getInt("uid") == 3 }
        val cid = entry.getInt("cid")
        val preview = Robolectric.buildActivity(PrepareActivity::class.java, Intent().putExtra("uid", 3).putExtra("cid", cid)
                .putExtra("title", "星海归途").putExtra("chapter", 4).putExtra("rating", 0)).setup().get()
        // Waits for the chapter text to load before checking the toolbar subtitle built from
        // chapter and author.
        waitFor { preview.window.decorView.texts().firstOrNull { it.startsWith("拾光的续章：夜色渐深") } }
        assertEquals("第4章 - 拾光的续章", preview.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar)!!.subtitle)

        val bar = preview.findViewById<RatingBar>(R.id.rating)!!
        bar.rating = 3f
        // The listener is called by hand with fromUser true, as a touch on the bar would.
        bar.onRatingBarChangeListener.onRatingChanged(bar, 3f, true)
        dialog("作品评分").press("取消")
        // Cancelling the confirmation puts the bar back to 0.
        assertEquals(0f, bar.rating)
        bar.rating = 4f
        bar.onRatingBarChangeListener.onRatingChanged(bar, 4f, true)
        val confirm = dialog("作品评分")
        assertTrue("是否为该作品评分为 4.0 分?\n确定后不能再修改评分" in confirm.window!!.decorView.texts())
        confirm.press("确定")
        toast("评分成功!!!")
        // After success the bar becomes indicator-only, and the server's read list shows fraction
        // 4 for that cid.
        assertTrue(bar.isIndicator)
        val read = post("works/renews", "wid" to 1, "is_read" to true, token = user.token!!).getJSONArray("data")
        assertEquals(4, (0 until read.length()).map { read.getJSONObject(it) }.first { it.getInt("cid") == cid }.getInt("fraction"))
    }

    @Test
    fun comparisonTakesOneRewardPerReaderAndGivesAPreludeChance() {
        // A freshly registered phone has rewarded nothing yet, so the one-reward rule starts
        // unused.
        register("13912350005")
        login("13912350005")
        val chance = user.chance.get()
        val compare = open(CompareActivity::class.java, 2, 2, "长安夜雨", 3)
        val list = compare.findViewById<ExRecyclerView>(R.id.erv)!!
        val entries = list.shown<CompareModel>()
        assertEquals(listOf("墨客的续章", "拾光的续章"), entries.map { it.title.get() })
        // Both entries start with score 0.0 for this reader.
        assertEquals(listOf(0.0, 0.0), entries.map { it.score.get() })
        list.tapRow(1)
        val opened = started()
        assertEquals(PrepareActivity::class.java.name, opened.component!!.className)
        val preview = Robolectric.buildActivity(PrepareActivity::class.java, opened).setup().get()
        preview.window.decorView.find("reward")!!.performClick()
        val reward = dialog("作品打赏")
        // The amount is taken from the dialog, not fixed, and reused below.
        val amount = amount(reward)
        reward.press("确定")
        toast("打赏成功，获得一次序章创作机会!!!")
        // A reward grants one more chance, read from user.chance before and after.
        assertEquals(chance + 1, user.chance.get())
        assertTrue(preview.window.decorView.texts().contains("您为该章节作品已打赏:$amount 积分\n请耐心等待评比结果"))

        val again = open(CompareActivity::class.java, 2, 2, "长安夜雨", 3).findViewById<ExRecyclerView>(R.id.erv)!!.shown<CompareModel>()
        // On reopening, the rewarded entry comes first with a score equal to the points given, and
        // the other shows -1.0, the same value the own entry shows in
        // ownEntryIsListedFirstAndCannotBeRewarded.
        assertEquals(listOf("拾光的续章" to amount.toDouble(), "墨客的续章" to -1.0), again.map { it.title.get() to it.score.get() })
        // A second reward sent straight to the API is refused with the one-chance message.
        assertTrue(post("works/reward", "cid" to again[1].cid, "reward" to 2, "compare" to true, token = user.token!!)
                .optString("message") == "每人只有一次打赏机会!!!")
    }

    @Test
    fun releaseShowsTheRankingAndTheRewardDetailOpensTheRewarders() {
        login("13800000004")
        val release = open(ReleaseActivity::class.java, 3, 3, "山海旧事", 3)
        val list = release.findViewById<ExRecyclerView>(R.id.erv)!!
        val ranking = list.shown<ReleaseModel>()
        assertEquals(listOf("墨客的续章" to 6, "青衫的续章" to 3), ranking.map { it.label.get() to it.total.get() })
        // Ranked by total, highest first; only the top row is selected.
        assertEquals(listOf(true, false), ranking.map { it.selected.get() })
        // The row's detail view opens RewardActivity for that entry.
        list.getChildAt(0).findViewById<View>(R.id.detail)!!.performClick()
        val detail = started()
        assertEquals(RewardActivity::class.java.name, detail.component!!.className)
        val rewards = Robolectric.buildActivity(RewardActivity::class.java, detail).setup().get()
        val rewarders = rewards.findViewById<ExRecyclerView>(R.id.erv)!!
        // One rewarder, shown with caption and 6 points; tapping the row opens that rewarder's
        // profile with uid 2.
        assertEquals(listOf("青衫" to 6), rewarders.shown<RewardModel>().map { it.caption.get() to it.amount.get() })
        rewarders.tapRow(0)
        val profile = started()
        assertEquals(UserInfoActivity::class.java.name, profile.component!!.className)
        assertEquals(2, profile.getIntExtra("uid", 0))
    }

    @Test
    fun whenTheCountdownEndsTheNextPeriodOpens() {
        login("13800000004")
        // the work's period is made to end in 5 s (the app counts by the wall clock); no request may reach the server
        // past that end, or it would move the shared work on, so the end is put back before the dialog is answered
        @Suppress("UNCHECKED_CAST")
        val work = (StubServer::class.java.getDeclaredField("works").apply { isAccessible = true }.get(null) as Map<Int, Any>)[2]!!
        val end = work.javaClass.getDeclaredField("end").apply { isAccessible = true }
        val saved = end.getLong(work)
        // Sets the end to 5 s from now in ms, and keeps the old value to restore.
        end.setLong(work, System.currentTimeMillis() + 5000)
        val compare = try {
            open(CompareActivity::class.java, 2, 2, "长安夜雨", 3).also {
                it.findViewById<ExRecyclerView>(R.id.erv)!!.shown<CompareModel>()
                // Each poll advances the looper 500 ms so the countdown ticks; the wait ends when
                // a showing dialog carries the period-ended text.
                waitFor<Dialog> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && "评比期阶段结束" in d.window!!.decorView.texts() } }
            }
        } finally {
            // Restored in finally so a failed wait still leaves the shared work as it was.
            end.setLong(work, saved)
        }
        dialog("评比期阶段结束").press("确定")
        val next = started()
        assertEquals(ReleaseActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("wid", 0))
        // Confirming moves to the release screen for the same work and chapter, and finishes the
        // compare screen.
        assertEquals(3, next.getIntExtra("chapter", 0))
        assertTrue(compare.isFinishing)
    }

    @Test
    fun anotherPeriodOrAnUnknownStateEndsTheWorkSession() {
        login("13800000004")
        // Work 1 is not in its compare period, so the compare screen toasts and finishes.
        val wrong = open(CompareActivity::class.java, 1, 1, "星海归途", 4)
        toast("当前时期异常退出!!!")
        assertTrue(wrong.isFinishing)

        val release = open(ReleaseActivity::class.java, 3, 3, "山海旧事", 3)
        val compare = open(CompareActivity::class.java, 2, 2, "长安夜雨", 3)
        // An unrecognised state string passed to PeriodController finishes both open period
        // screens, not just the release screen given.
        PeriodController().start(release, "已下架", 0, 3, 3, 3, "山海旧事")
        toast("当前时期状态异常退出")
        assertTrue(release.isFinishing && compare.isFinishing)
    }

    @Test
    fun ownEntryIsListedFirstAndCannotBeRewarded() {
        login("13800000001")
        val entries = open(CompareActivity::class.java, 2, 2, "长安夜雨", 3).findViewById<ExRecyclerView>(R.id.erv)!!.shown<CompareModel>()
        // The own entry is listed first with score -1.0; the other starts at 0.0.
        assertEquals(listOf("墨客的续章" to -1.0, "拾光的续章" to 0.0), entries.map { it.title.get() to it.score.get() })
        assertEquals(listOf(true, false), entries.map { it.visible.get() })
    }

    @Test
    fun aReportNeedsTheCopiedWorkForPlagiarismOnly() {
        login("13800000004")
        val preview = Robolectric.buildActivity(PrepareActivity::class.java, Intent().putExtra("uid", 2).putExtra("cid", 4)
                .putExtra("title", "星海归途").putExtra("chapter", 4)).setup().get()
        // Opens the report dialog from menu item 1, optionally picks a type by its label, then
        // confirms.
        fun report(type: String?) {
            shadowOf(preview).clickMenuItem(1)
            val dialog = dialog("作品举报")
            if (type != null) dialog.window!!.decorView.find(type)!!.performClick()
            dialog.press("确定")
        }
        report(null)
        // No type and the plagiarism type both ask for the copied work; only the bad-content type
        // succeeds.
        toast("请输入被抄袭或诋谤的作品信息")
        report("不良信息")
        toast("章节举报成功!!!")
        report("抄袭诋谤")
        toast("请输入被抄袭或诋谤的作品信息")
    }

    @Test
    fun aFailedPeriodRequestOffersARetryOrLeaves() {
        login("13800000004")
        // wid 99 has no work, so the period request fails with a dialog.
        val release = open(ReleaseActivity::class.java, 99, 3, "无此作品", 1)
        val first = dialog("时期状态异常")
        first.press("确定")
        val again = dialog("时期状态异常")
        // Confirming retries, which fails again and shows a new dialog instance; cancelling then
        // finishes the screen.
        assertTrue(again !== first)
        again.press("取消")
        assertTrue(release.isFinishing)
    }

    @Test
    fun aReleaseWithNoEntriesListsNoneAndAsksForNoRetry() {
        login("13800000004")
        // Counting first lets drop(before) ignore dialogs shown by login or earlier tests.
        val before = ShadowDialog.getShownDialogs().size
        val release = open(ReleaseActivity::class.java, 5, 2, "雪落无声", 3)
        // Waits for this screen's progress dialog to close, marking the end of its load.
        waitFor { ShadowDialog.getShownDialogs().drop(before).lastOrNull { it is ProgressDialog }?.takeIf { !it.isShowing } }
        // A release with no entries loads without showing the error dialog, and the screen stays
        // open.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && "时期状态异常" in it.window!!.decorView.texts() })
        assertFalse(release.isFinishing)
    }
}
