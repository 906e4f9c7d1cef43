/*
 * Exercises the work screens end to end: a work's catalog, reading and buying chapters, rewarding,
 * writing chapters and preludes, and browsing preludes by type. Most tests log in through the real
 * login screen, build a CatalogActivity with a work's extras and wait for its chapters. They then
 * tap rows, the footer or menu items and check which activity starts with which extras and which
 * toast shows. They also check how points move, both on the shared user and in the server's login
 * answer. Before each test, reflection clears the SessionManager singleton's private lists and its
 * current works. After each test, the user and MainApplication.activities are cleared, so no
 * test's leftover screens change how the next one behaves.
 */
package com.elvador.sequence.activity.works

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.RectF
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elvador.ExRecyclerView
import com.elvador.UniversalAdapter
import com.elvador.sequence.R
import com.elvador.sequence.StandIns
import com.elvador.sequence.dialog
import com.elvador.sequence.find
import com.elvador.sequence.idle
import com.elvador.sequence.press
import com.elvador.sequence.pull
import com.elvador.sequence.swipeUp
import com.elvador.sequence.texts
import com.elvador.sequence.toast
import com.elvador.sequence.started
import com.elvador.sequence.waitFor
import com.elvador.sequence.activity.main.LoginActivity
import com.elvador.sequence.activity.main.LoginTest.Companion.post
import com.elvador.sequence.activity.main.LoginTest.Companion.register
import com.elvador.sequence.activity.period.CompareActivity
import com.elvador.sequence.activity.period.CreationActivity
import com.elvador.sequence.activity.period.PrepareActivity
import com.elvador.sequence.activity.period.ReleaseActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.model.SessionManager
import com.elvador.sequence.util.md5
import com.elvador.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorksTest {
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
        // Both private fields are cast to MutableList, and the cast fails if either has another
        // type. Clearing them and works returns the singleton to the state a new process would
        // give it.
        for (name in listOf("listeners", "activities"))
            (SessionManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(SessionManager.instance) as MutableList<*>).clear()
        SessionManager.instance.works = null
    }

    @After
    fun logout() {
        user.reset()
        // The user reset alone would leave this test's activities registered for the next test.
        MainApplication.activities.clear()
    }

    private fun Activity.find(key: String) = window.decorView.find(key)

    /**
     * Throws if nothing matches key or the match is not an EditText.
     */
    private fun Activity.type(hint: String, text: String) = (find(hint) as EditText).setText(text)

    private fun Activity.tap(key: String) {
        find(key)!!.performClick()
        // Idling after the click lets work it posts run before the caller asserts.
        idle()
    }

    /**
     * Logs in with the password every test account here uses, then takes the screen the login
     * starts via started().
     */
    private fun login(phone: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type("手机号", phone)
        login.type("密码", "123456")
        login.tap("button")
        started()
    }

    /**
     * The password is sent md5-hashed, and integral is read from a fresh login answer, so this is
     * the server's stored value, not the app's copy on the user.
     */
    private fun points(phone: String) = post("user/login", "mobile" to phone, "password" to "123456".md5()).optDouble("integral")

    /**
     * uid carries the work's author, and sketch is built from the title; title X gives 《X》.
     */
    private fun catalog(wid: Int, author: Int, title: String, type: String): Activity =
            Robolectric.buildActivity(CatalogActivity::class.java, Intent().putExtra("uid", author).putExtra("wid", wid)
                    .putExtra("title", title).putExtra("type", type).putExtra("sketch", "《$title》")).setup().get()

    private fun Activity.list() = findViewById<ExRecyclerView>(R.id.erv)!!

    @Suppress("UNCHECKED_CAST")
    private fun Activity.chapters() = waitFor { (list().adapter as UniversalAdapter<CatalogModel>).items?.takeIf { it.isNotEmpty() && list().childCount > 0 } }

    private fun Activity.row(position: Int): View {
        // scrollToPosition only requests a layout, so the row view is polled for until the layout
        // manager has bound it.
        list().scrollToPosition(position)
        return waitFor { list().layoutManager!!.findViewByPosition(position) }
    }

    /**
     * Takes child 0 of the list's parent as the footer; this depends on the catalog layout keeping
     * that order.
     */
    private fun Activity.footer() = (list().parent as ViewGroup).getChildAt(0)

    /**
     * Unlike the other files' taps, this addresses an adapter position, scrolling to it first.
     */
    private fun Activity.tapRow(position: Int) {
        val row = row(position)
        val x = row.left + 5f
        val y = row.top + 5f
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        list().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Taps the catalog footer and returns the screen it opens. */
    private fun join(wid: Int, author: Int, title: String, type: String): Intent {
        // The chapters must have loaded before the footer is clicked, so the footer reflects the
        // loaded work.
        val catalog = catalog(wid, author, title, type)
        catalog.chapters()
        catalog.footer().performClick()
        return started()
    }

    @Test
    fun catalogShowsChaptersWithPurchaseStateAndTheFooterJoinsTheCurrentPeriod() {
        login("13800000001")
        val catalog = catalog(3, 3, "山海旧事", "玄幻")
        val chapters = catalog.chapters()
        // selected holds each chapter's bought state: for this user the first and third are bought
        // and the second is not.
        assertEquals(listOf(true, false, true), chapters.map { it.selected.get() })
        assertEquals(listOf("第1章", "第2章", "墨客的续章"), chapters.map { it.subtitle.get() })
        assertEquals("未购买", catalog.row(1).texts().last())
        assertFalse("未购买" in catalog.row(0).texts())
        // One second of main-looper time lets the countdown write its first remaining-time text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val footer = catalog.footer().texts()
        assertEquals("发布期", footer[0])
        assertEquals("最新章节续写作品(查看排名)", footer[1])
        // The remaining time must read as hh:mm:ss; footer[2] doubles as the failure message.
        assertTrue(footer[2], Regex("剩余时间: \\d\\d:\\d\\d:\\d\\d").matches(footer[2]))
        assertEquals("连载中", catalog.findViewById<TextView>(R.id.state)!!.text.toString())
        val menu = shadowOf(catalog).optionsMenu
        // The first options menu item shows the work's type.
        assertEquals("玄幻", menu.getItem(0).title)

        // For wid 3 the footer starts ReleaseActivity with chapter 4.
        catalog.footer().performClick()
        val release = started()
        assertEquals(ReleaseActivity::class.java.name, release.component!!.className)
        assertEquals(3, release.getIntExtra("wid", 0))
        assertEquals(4, release.getIntExtra("chapter", 0))

        // The same footer leads elsewhere for other works: wid 2 to CompareActivity, wid 1 to
        // CreationActivity and wid 4 to WriteActivity.
        assertEquals(CompareActivity::class.java.name, join(2, 2, "长安夜雨", "悬疑").component!!.className)
        val creation = join(1, 1, "星海归途", "科幻")
        assertEquals(CreationActivity::class.java.name, creation.component!!.className)
        assertEquals(StandIns.server.substringAfter("//").substringBefore(":"), creation.getStringExtra("url")!!.substringAfter("//").substringBefore(":"))
        val last = join(4, 1, "城南旧梦", "都市")
        assertEquals(WriteActivity::class.java.name, last.component!!.className)
        // For wid 4 the writer opens in finish mode, with the work's title followed by a suffix.
        assertTrue(last.getBooleanExtra("finish", false))
        assertEquals("城南旧梦(终章)", last.getStringExtra("title"))
    }

    @Test
    fun chaptersOpenOnlyInOrderAndOnlyTheNewestChaptersBuyerJoinsThePeriod() {
        login("13800000004")
        val catalog = catalog(1, 1, "星海归途", "科幻")
        assertEquals(listOf(true, false, false), catalog.chapters().map { it.selected.get() })
        // Tapping the third chapter while the second is unbought is refused with a toast, and
        // nothing starts.
        catalog.tapRow(2)
        toast("为保障章节连贯，请按顺序阅读并购买章节")
        assertNull(shadowOf(app).nextStartedActivity)
        // A user who has not bought the newest chapter sees the refusal text on the footer and
        // gets it again as a toast when clicking.
        assertTrue("未购买阅读最新章节不能参与作品评选" in catalog.footer().texts())
        catalog.footer().performClick()
        toast("未购买阅读最新章节不能参与作品评选")
        assertNull(shadowOf(app).nextStartedActivity)

        // The next chapter in order opens the reader at index 1 with purchase false.
        catalog.tapRow(1)
        val read = started()
        assertEquals(ReadActivity::class.java.name, read.component!!.className)
        assertEquals(1, read.getIntExtra("index", -1))
        assertFalse(read.getBooleanExtra("purchase", true))
    }

    @Test
    fun theStarCollectsAndUncollectsTheWork() {
        login("13800000004")
        val catalog = catalog(4, 1, "城南旧梦", "都市")
        catalog.chapters()
        catalog.list().pull()
        val star = waitFor { catalog.find("fab") } as ImageView
        // Asks the server directly whether user 4's collects contain this work.
        fun collected() = post("works/collects", "uid" to 4).getJSONArray("data").toString().contains("城南旧梦")
        // The star's tag holds its state, and the test polls on it because the change lands after
        // the server answers.
        assertEquals("未收藏", star.tag)
        star.performClick()
        waitFor { star.tag.takeIf { it == "收藏" } }
        assertTrue(collected())
        // the icon is drawn at its size after the tap, not shrunk away
        assertTrue(RectF(star.drawable.bounds).also { star.imageMatrix.mapRect(it) }.width() > 0)
        star.performClick()
        waitFor { star.tag.takeIf { it == "未收藏" } }
        assertFalse(collected())
    }

    @Test
    fun anUnboughtChapterIsBoughtWithPointsAndItsTextShows() {
        // A newly registered user starts with 10.0 points, as the dialog text below shows.
        register("13912350001")
        login("13912350001")
        val catalog = catalog(1, 1, "星海归途", "科幻")
        catalog.chapters()
        catalog.tapRow(1)
        val reader = Robolectric.buildActivity(ReadActivity::class.java, started()).setup().get()
        val buy = dialog("章节购买")
        assertTrue(buy.window!!.decorView.texts().contains("您当前拥有10.0积分\n购买章节需要消耗2积分\n是否购买章节?"))
        buy.press("确定")
        // 10.0 minus the 2-point price leaves 8.0, on the shared user and then on the server.
        waitFor { user.points.get().takeIf { it == 8.0 } }
        assertEquals(8.0, points("13912350001"), 0.0)
        // Waits until no loading dialog is still showing before looking for the chapter text.
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing && "加载中..." in it.window!!.decorView.texts() }.takeIf { it } }
        val shown = waitFor { reader.window.decorView.texts().takeIf { t -> t.any { it.startsWith("第2章：夜色渐深") } } }
        assertTrue(shown.toString(), "第2章 - 第2章" in shown)
    }

    @Test
    fun rewardFromTheReaderTakesARandomAmountBelowThePoints() {
        login("13800000004")
        val before = user.points.get()
        val catalog = catalog(1, 1, "星海归途", "科幻")
        catalog.chapters()
        catalog.tapRow(0)
        val reader = Robolectric.buildActivity(ReadActivity::class.java, started()).setup().get()
        shadowOf(reader).clickMenuItem(2)
        val reward = dialog("作品打赏")
        // before prints as a Double, for example 10.0, and the regex captures the amount the
        // dialog offers.
        val amount = Regex("您当前拥有 $before 积分\n本次打赏将消耗 (\\d+) 积分").find(reward.window!!.decorView.texts().joinToString("\n"))!!
                .groupValues[1].toInt()
        // The amount must lie in 2 until points.toInt(); with 10.0 points that is 2 to 9.
        assertTrue(amount in 2 until before.toInt())
        reward.press("确定")
        toast("打赏成功!!!")
        assertEquals(before - amount, user.points.get(), 0.0)
        assertEquals(before - amount, points("13800000004"), 0.0)
    }

    @Test
    fun tooFewPointsRefuseBuyingAndRewarding() {
        val token = register("13912350002").optString("token")
        // Rewarding 8 points straight through the endpoint takes the new account from 10 to 2,
        // below the buying price.
        assertEquals(2.0, post("works/reward", "cid" to 1, "reward" to 8, "compare" to false, token = token).optDouble("total"), 0.0)
        login("13912350002")
        val catalog = catalog(1, 1, "星海归途", "科幻")
        catalog.chapters()
        catalog.tapRow(1)
        val reader = Robolectric.buildActivity(ReadActivity::class.java, started()).setup().get()
        dialog("章节购买").press("确定")
        toast("您当前积分不足，无法购买章节!!!")
        assertEquals(2.0, points("13912350002"), 0.0)

        shadowOf(reader).clickMenuItem(2)
        // The reward dialog refuses too, because 2 points are not more than 2.
        assertTrue("您当前拥有2.0积分\n打赏积分需要大于2积分" in dialog("积分不足").window!!.decorView.texts())
    }

    @Test
    fun writingAChapterKeepsTheLengthRulesAndUploadsIt() {
        val token = register("13912350003").optString("token")
        login("13912350003")
        // surplus is the remaining creation time in milliseconds; 3600_000 is one hour.
        val write = Robolectric.buildActivity(WriteActivity::class.java, Intent().putExtra("uid", 1).putExtra("wid", 1)
                .putExtra("title", "星海归途").putExtra("url", "").putExtra("chapter", 4).putExtra("surplus", 3600_000L)).setup().get()
        fun refused(message: String) {
            // Resetting first means the assertion sees only the toast of this tap.
            ShadowToast.reset()
            write.tap("button")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // The bounds are probed from both sides: a 1-character title is refused and 2 passes; 499
        // characters of content are refused and 500 pass.
        write.type("章节标题(2~10字)", "归")
        write.type("章节内容(500字以上)", "星".repeat(500))
        refused("章节标题字数范围为2~10")
        write.type("章节标题(2~10字)", "归途")
        write.type("章节内容(500字以上)", "星".repeat(499))
        refused("章节内容字数需要大于500字")
        write.type("章节内容(500字以上)", "星".repeat(500))
        write.tap("button")
        toast("章节提交成功, 点击`我的`选项查看")
        assertTrue(write.isFinishing)
        // The server's renews answer for wid 1 must now hold the new chapter's title.
        val mine = post("works/renews", "wid" to 1, "is_read" to true, token = token)
        assertEquals("归途", mine.optString("subtitle"))
    }

    @Test
    fun preludesListByTypeAndOpenThePreviewOrTheEditor() {
        val framer = Robolectric.buildActivity(FramerActivity::class.java, Intent().putExtra("type", "玄幻")).setup().get()
        val list = framer.findViewById<ExRecyclerView>(R.id.erv)!!
        @Suppress("UNCHECKED_CAST")
        val shown = waitFor { (list.adapter as UniversalAdapter<FrameKey>).items?.takeIf { it.isNotEmpty() && list.childCount > 0 } }
        // Only one prelude has this type.
        assertEquals(listOf("剑冢"), shown.map { it.title.get() })
        val row = list.getChildAt(0)
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.left + 5f, row.top + 5f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, row.left + 5f, row.top + 5f, 0))
        val preview = started()
        assertEquals(PrepareActivity::class.java.name, preview.component!!.className)
        assertEquals("第一章 - 剑冢", preview.getStringExtra("title"))
        // The preview receives the prelude's author in the uid extra.
        assertEquals(3, preview.getIntExtra("uid", 0))

        // Menu id 1 opens the editor for the same type.
        shadowOf(framer).clickMenuItem(1)
        val edit = started()
        assertEquals(FramerEditActivity::class.java.name, edit.component!!.className)
        assertEquals("玄幻", edit.getStringExtra("type"))
    }

    @Test
    fun writingAPreludeKeepsTheLengthRulesAndNeedsARemainingChance() {
        val token = register("13912350004").optString("token")
        login("13912350004")
        // A newly registered user holds one prelude chance.
        assertEquals(1, user.chance.get())
        val edit = Robolectric.buildActivity(FramerEditActivity::class.java, Intent().putExtra("type", "科幻").putExtra("url", "")).setup().get()
        fun refused(message: String) {
            ShadowToast.reset()
            edit.tap("button")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // Every field is probed at its bounds: titles at 1 and 2 characters, the sketch at 79 and
        // 80, and the content at 499 and 500.
        edit.type("作品标题(2~10字)", "星")
        refused("作品标题字数范围为2~10")
        edit.type("作品标题(2~10字)", "星际来客")
        edit.type("作品简述(80~100字)", "简".repeat(79))
        refused("作品简述字数范围为80~100")
        edit.type("作品简述(80~100字)", "简".repeat(80))
        edit.type("序章标题(2~10字)", "启")
        refused("序章标题字数范围为2~10")
        edit.type("序章标题(2~10字)", "启程")
        edit.type("序章内容(500字以上)", "星".repeat(499))
        refused("序章内容字数需要大于500字")
        edit.type("序章内容(500字以上)", "星".repeat(500))
        edit.tap("button")
        toast("作品提交成功!!!")
        assertTrue(edit.isFinishing)
        // The accepted prelude uses the chance, taking it from 1 to 0.
        assertEquals(0, user.chance.get())
        assertTrue(post("works/prelude", "my" to true, token = token).getJSONArray("data").toString().contains("星际来客"))

        val again = Robolectric.buildActivity(FramerEditActivity::class.java, Intent().putExtra("type", "科幻")).setup().get()
        // All fields are still empty, yet the refusal names the missing chance, so the chance
        // check comes before the length checks. The server then still holds exactly one prelude of
        // this user.
        again.tap("button")
        assertEquals("提交失败，当前序章创作机会不足", ShadowToast.getTextOfLatestToast())
        assertEquals(1, post("works/prelude", "my" to true, token = token).getJSONArray("data").length())
    }

    @Test
    fun aCatalogThatCannotLoadClosesAndAFinishedWorkOffersNoPeriod() {
        login("13800000004")
        // wid 1 given with author 2 does not load: the catalog shows a toast and finishes.
        val wrong = catalog(1, 2, "星海归途", "科幻")
        toast("当前作品可能已下架板块")
        assertTrue(wrong.isFinishing)

        val finished = catalog(5, 2, "雪落无声", "言情")
        assertEquals(3, finished.chapters().size)
        waitFor { finished.findViewById<TextView>(R.id.state)!!.text.toString().takeIf { it == "已完结" } }
        // A finished work hides the footer, so no period can be joined.
        assertEquals(View.GONE, finished.footer().visibility)
    }

    @Test
    fun theWorksAuthorCannotRewardAChapterAndStepsBackAChapter() {
        login("13800000001")
        val before = points("13800000001")
        val catalog = catalog(1, 1, "星海归途", "科幻")
        // The work's author has every chapter marked.
        assertEquals(listOf(true, true, true), catalog.chapters().map { it.selected.get() })
        catalog.tapRow(1)
        val reader = Robolectric.buildActivity(ReadActivity::class.java, started()).setup().get()
        shadowOf(reader).clickMenuItem(2)
        dialog("作品打赏").press("确定")
        // The author's reward is refused, and the points stay unchanged on the server.
        toast("初始用户不能为正式章节打赏!!!")
        assertEquals(before, points("13800000001"), 0.0)

        // Menu id 3 opens the previous chapter at index 0 and finishes the current reader.
        shadowOf(reader).clickMenuItem(3)
        val previous = started()
        assertEquals(0, previous.getIntExtra("index", -1))
        assertEquals("第1章", previous.getStringExtra("subtitle"))
        assertTrue(reader.isFinishing)
    }

    @Test
    fun submittingStopsWhenTheCreationPeriodRunsOut() {
        login("13800000004")
        val write = Robolectric.buildActivity(WriteActivity::class.java, Intent().putExtra("uid", 1).putExtra("wid", 1)
                .putExtra("title", "星海归途").putExtra("url", "").putExtra("chapter", 4).putExtra("surplus", 0L)).setup().get()
        val button = write.findViewById<TextView>(R.id.button)!!
        waitFor { button.text.toString().takeIf { it == "创作期已结束，无法提交作品" } }
        assertFalse(button.isClickable)
    }

    private fun Activity.toolbarTitle() = findViewById<Toolbar>(R.id.toolbar)!!.title.toString()

    private fun pick(dialog: Dialog, type: String, types: List<String>) {
        (dialog as android.app.AlertDialog).listView.performItemClick(null, types.indexOf(type), 0)
        dialog.press("确定")
    }

    @Test
    fun preludesOfMyOwnOrAnotherTypeAndBackReturnsToAll() {
        login("13800000003")
        val framer = Robolectric.buildActivity(FramerActivity::class.java, Intent().putExtra("type", "科幻")).setup().get()
        val list = framer.findViewById<ExRecyclerView>(R.id.erv)!!
        @Suppress("UNCHECKED_CAST")
        fun titles() = (list.adapter as UniversalAdapter<FrameKey>).items?.map { it.title.get() }
        // Waits for both the list and the toolbar title, since they change separately.
        waitFor { titles()?.takeIf { "第七颗卫星" in it && framer.toolbarTitle() == "科幻题材作品" } }
        assertFalse("剑冢" in titles()!!)

        // Menu id 3 switches to the user's own preludes only.
        shadowOf(framer).clickMenuItem(3)
        waitFor { titles()?.takeIf { it == listOf("剑冢") && framer.toolbarTitle() == "我的创作" } }
        // Back returns from the own list to all types instead of closing the screen.
        framer.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        waitFor { titles()?.takeIf { it.containsAll(listOf("第七颗卫星", "剑冢")) && framer.toolbarTitle() == "全部题材作品" } }
        assertFalse(framer.isFinishing)

        shadowOf(framer).clickMenuItem(2)
        // The switch dialog lists the 全部 entry first and then the index_type array, so the array
        // indexes shift by one.
        pick(dialog("切换题材"), "玄幻", listOf("全部") + app.resources.getStringArray(R.array.index_type))
        waitFor { titles()?.takeIf { it == listOf("剑冢") && framer.toolbarTitle() == "玄幻题材作品" } }
    }

    @Test
    fun aPreludeOfNoTypeAsksForOneFirstAndCancelLeaves() {
        // Opened with type 全部, the editor first asks for a type.
        val edit = Robolectric.buildActivity(FramerEditActivity::class.java, Intent().putExtra("type", "全部")).setup().get()
        assertEquals("题材待定", edit.toolbarTitle())
        pick(dialog("选择题材"), "悬疑", app.resources.getStringArray(R.array.index_type).toList())
        assertEquals("悬疑题材创作", edit.toolbarTitle())
        assertFalse(edit.isFinishing)

        val left = Robolectric.buildActivity(FramerEditActivity::class.java, Intent().putExtra("type", "全部")).setup().get()
        // Cancelling that first choice finishes the screen.
        dialog("选择题材").press("取消")
        assertTrue(left.isFinishing)
    }

    @Test
    fun pushingOnPastTheEndOfAChapterOpensTheNextOne() {
        login("13800000001")
        val catalog = catalog(1, 1, "星海归途", "科幻")
        catalog.chapters()
        catalog.tapRow(0)
        val reader = Robolectric.buildActivity(ReadActivity::class.java, started()).setup().get()
        val scroll = reader.findViewById<View>(R.id.scrollView)!!
        // All events go to x 100 on the scroll view.
        fun touch(action: Int, time: Long, y: Float) = scroll.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 100f, y, 0))
        // A 100 px upward drag over 60 ms on the first chapter must open the next chapter and
        // finish this reader.
        touch(MotionEvent.ACTION_DOWN, 0, 300f)
        touch(MotionEvent.ACTION_MOVE, 20, 250f)
        touch(MotionEvent.ACTION_MOVE, 40, 200f)
        touch(MotionEvent.ACTION_UP, 60, 200f)
        val next = started()
        assertEquals(ReadActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("index", -1))
        assertEquals("第2章", next.getStringExtra("subtitle"))
        assertTrue(reader.isFinishing)
    }

    @Test
    fun aFinalChapterIsRefusedOutsideTheFinalPeriodAndTheTextIsKept() {
        login("13800000001")
        val write = Robolectric.buildActivity(WriteActivity::class.java, Intent().putExtra("uid", 1).putExtra("wid", 1)
                .putExtra("title", "星海归途(终章)").putExtra("finish", true).putExtra("chapter", 4).putExtra("surplus", 3600_000L)).setup().get()
        write.type("章节标题(2~10字)", "终章")
        write.type("章节内容(500字以上)", "终".repeat(500))
        write.tap("button")
        // A final chapter is refused outside the final period. The screen stays open and keeps the
        // typed text, so nothing is lost.
        toast("章节提交失败!!!")
        assertFalse(write.isFinishing)
        assertEquals("终".repeat(500), (write.find("章节内容(500字以上)") as EditText).text.toString())
    }

    @Test
    fun myOwnPreludesGoOnToTheirNextPage() {
        register("13931310006")
        login("13931310006")
        // eleven preludes of this writer, so that the own works run to a second page
        val stub = StubServer::class.java
        @Suppress("UNCHECKED_CAST")
        val me = (stub.getDeclaredField("users").apply { isAccessible = true }.get(null) as Map<Int, Any>)[user.uid]!!
        val prelude = stub.getDeclaredMethod("prelude", me.javaClass, String::class.java, String::class.java, String::class.java)
                .apply { isAccessible = true }
        // Calls over 0..10 add eleven preludes.
        val added = (0..10).map { prelude.invoke(null, me, "校园", "序章$it", "简述") }
        // finally removes exactly the added preludes, so later tests see the usual list even if an
        // assertion fails.
        try {
            val framer = Robolectric.buildActivity(FramerActivity::class.java, Intent().putExtra("type", "科幻")).setup().get()
            val list = framer.findViewById<ExRecyclerView>(R.id.erv)!!
            @Suppress("UNCHECKED_CAST")
            fun titles() = (list.adapter as UniversalAdapter<FrameKey>).items?.map { it.title.get() }
            waitFor { titles()?.takeIf { "第七颗卫星" in it } }
            shadowOf(framer).clickMenuItem(3)
            // The first page of own works holds 10.
            waitFor { titles()?.takeIf { it.size == 10 && list.childCount > 0 && framer.toolbarTitle() == "我的创作" } }
            list.scrollToPosition(9)
            list.swipeUp()
            // The swipe brings the eleventh, with all eleven in order.
            assertEquals((0..10).map { "序章$it" }, waitFor { titles()?.takeIf { it.size == 11 } })
            assertEquals("我的创作", framer.toolbarTitle())
        } finally {
            (stub.getDeclaredField("preludes").apply { isAccessible = true }.get(null) as MutableList<*>).removeAll(added)
        }
    }

    @Test
    fun preludeKeysOtherThanBackGoOnToThePhone() {
        val framer = Robolectric.buildActivity(FramerActivity::class.java, Intent().putExtra("type", "科幻")).setup().get()
        // false means the screen did not consume volume up.
        assertFalse(framer.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }

    @Test
    fun aGenreChosenOnEntryIsSwitchedFromTheMenuAndCancelKeepsTheScreen() {
        val edit = Robolectric.buildActivity(FramerEditActivity::class.java, Intent().putExtra("type", "全部")).setup().get()
        pick(dialog("选择题材"), "悬疑", app.resources.getStringArray(R.array.index_type).toList())
        shadowOf(edit).clickMenuItem(1)
        // Menu id 1 opens the type switch; cancelling it keeps the screen and the type chosen on
        // entry.
        dialog("切换题材").press("取消")
        assertFalse(edit.isFinishing)
        assertEquals("悬疑题材创作", edit.toolbarTitle())
    }

    @Test
    fun pointsAboveTheMinimumByLessThanAWholePointAreTooFewToReward() {
        login("13800000004")
        val catalog = catalog(1, 1, "星海归途", "科幻")
        catalog.chapters()
        catalog.tapRow(0)
        // The points are set before the reader is built. 2.5 is above 2, but the reward test
        // expects amounts in 2 until points.toInt(), and for 2.5 that is the empty range 2 until
        // 2.
        user.points.set(2.5)
        val reader = Robolectric.buildActivity(ReadActivity::class.java, started()).setup().get()
        shadowOf(reader).clickMenuItem(2)
        assertTrue("您当前拥有2.5积分\n打赏积分需要大于2积分" in dialog("积分不足").window!!.decorView.texts())
    }
}
