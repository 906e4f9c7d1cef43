/*
 * Drives MainActivity under Robolectric against the server StandIns starts, and logs in by setting
 * uid and token on MainApplication.user rather than through the login screen. Any spinner change
 * or search can send requests whose replies arrive off the main thread. List steps therefore wait
 * until the adapter's titles equal an expected set, then settle() lets late replies land before
 * the next step. Other tests click views and check the class and extras of the next started
 * activity, or send back keys and check the exit toast and the cache clearing. logout() clears the
 * shared user after each test.
 */
package com.elvador.sequence.activity.main

import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SearchView
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.elvador.ExRecyclerView
import com.elvador.UniversalAdapter
import com.elvador.sequence.R
import com.elvador.sequence.StandIns
import com.elvador.sequence.started
import com.elvador.sequence.swipeUp
import com.elvador.sequence.waitFor
import com.elvador.sequence.activity.user.ChartsActivity
import com.elvador.sequence.activity.user.ExplainActivity
import com.elvador.sequence.activity.user.HelpActivity
import com.elvador.sequence.activity.user.InfoEditActivity
import com.elvador.sequence.activity.user.IntegralActivity
import com.elvador.sequence.activity.user.MessageActivity
import com.elvador.sequence.activity.user.SettingActivity
import com.elvador.sequence.activity.works.CatalogActivity
import com.elvador.sequence.activity.works.FramerActivity
import com.elvador.sequence.activity.works.WorksActivity
import com.elvador.sequence.base.MainApplication
import com.selnelio.fragment.article.ArticleModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun logout() = MainApplication.user.reset()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Reads the adapter's items rather than the laid-out rows, so rows off screen count too; a
     * null item list counts as empty.
     */
    private fun titles(list: ExRecyclerView): List<String?> =
            (list.adapter as UniversalAdapter<ArticleModel>).items.orEmpty().map { it.title.get() }

    /** Lets the answers to earlier requests (a spinner may send more than one) land. */
    private fun settle() = repeat(10) {
        // Ten rounds of a 50 ms sleep followed by idle() give the background replies about half a
        // second to post to the main looper.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The first page of ten, latest update first; 山海旧事, 长安夜雨 and 星海归途 are on the second. */
    private val latest = arrayOf("青春纪事", "大唐风云", "密室之谜", "火星来信", "初雪之约", "霓虹街角", "江湖夜行", "云中仙门", "雪落无声", "城南旧梦")

    private fun listed(list: ExRecyclerView, vararg expected: String) {
        // The comparison is by set, so order is not checked; settle() then drains replies to other
        // requests from the same step, which could otherwise replace the list during the next
        // step.
        waitFor { titles(list).takeIf { it.toSet() == expected.toSet() } }
        settle()
    }

    private fun tap(list: ExRecyclerView, position: Int) {
        // position indexes the list's attached children, so it must match the row's index in
        // titles.
        val row = list.getChildAt(position)
        val x = row.left + 5f
        val y = row.top + 5f
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // A down and an up 10 ms apart at the same point 5 px inside the row's top-left corner,
        // which the list treats as a tap on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun tabsTurnPagesAndBackTwiceWithinASecondClearsTheCacheAndExits() {
        val main = main()
        val pager = main.findViewById<ViewPager>(R.id.pager)!!
        // The tab buttons carry tags "0" and "1"; checking one moves the pager to that page.
        val mine = main.window.decorView.findViewWithTag<RadioButton>("1")
        mine.performClick()
        waitFor { pager.currentItem.takeIf { it == 1 } }
        assertTrue(mine.isChecked)
        main.window.decorView.findViewWithTag<RadioButton>("0").performClick()
        waitFor { pager.currentItem.takeIf { it == 0 } }

        // A file in the cache dir shows whether exiting clears the cache.
        val cached = main.cacheDir.resolve("page").apply { writeText("x") }
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // The first back press only shows the toast.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        // Moving the looper clock on by 1.1 s puts the second press outside the one-second window,
        // so it counts as a first press again and neither exits nor clears the cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertFalse(main.isFinishing)
        assertTrue(cached.exists())
        // The third press comes within a second of the second, so the activity finishes and the
        // cache file is deleted.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
        assertFalse(cached.exists())
    }

    @Test
    fun browseFiltersSearchesRefreshesAndOpensCatalogAndPreludes() {
        // Logs in as user 3 by setting the fields; the collected-first sort below depends on this
        // user's collections.
        MainApplication.user.uid = 3
        MainApplication.user.token = "token3"
        val main = main()
        val list = main.findViewById<ExRecyclerView>(R.id.erv)!!
        listed(list, *latest)
        // Passing true submits the query, which sends the search.
        main.findViewById<SearchView>(R.id.search)!!.setQuery("长安", true)
        listed(list, "长安夜雨")
        // The end of a search's results asks for no page of the plain listing.
        list.swipeUp()
        settle()
        assertEquals(listOf("长安夜雨"), titles(list))

        // Selection 5 is the genre 科幻 (see the preludes intent below), which has two works;
        // selection 0 lists all again.
        main.findViewById<Spinner>(R.id.theme_spinner)!!.setSelection(5)
        listed(list, "星海归途", "火星来信")
        main.findViewById<Spinner>(R.id.theme_spinner)!!.setSelection(0)
        listed(list, *latest)
        main.findViewById<Spinner>(R.id.serialize_spinner)!!.setSelection(2)
        listed(list, "雪落无声")
        main.findViewById<Spinner>(R.id.serialize_spinner)!!.setSelection(0)
        listed(list, *latest)
        main.findViewById<Spinner>(R.id.sort_spinner)!!.setSelection(1)
        // the four collected works first, then the rest in the order they were made
        val collected = waitFor { titles(list).takeIf { it.size == 10 && it[4] == "城南旧梦" } }
        settle()

        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refresh)!!
        // The private listener is read by reflection and called directly, in place of a pull
        // gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        listed(list, *collected.filterNotNull().toTypedArray())
        // The refresh indicator must be off once the list is back.
        assertFalse(refresh.isRefreshing)

        // The intent for 长安夜雨 carries the work id, its author's uid and its genre.
        tap(list, titles(list).indexOf("长安夜雨"))
        val catalog = started()
        assertEquals(CatalogActivity::class.java.name, catalog.component!!.className)
        assertEquals(2, catalog.getIntExtra("wid", 0))
        assertEquals(2, catalog.getIntExtra("uid", 0))
        assertEquals("悬疑", catalog.getStringExtra("type"))

        main.findViewById<Spinner>(R.id.theme_spinner)!!.setSelection(5)
        listed(list, "星海归途", "火星来信")
        // The menu item with id 1 opens FramerActivity for the genre picked in the theme spinner.
        shadowOf(main).clickMenuItem(1)
        val preludes = started()
        assertEquals(FramerActivity::class.java.name, preludes.component!!.className)
        assertEquals("科幻", preludes.getStringExtra("type"))
    }

    @Test
    fun centreRowsOpenTheirScreensAndAskForALoginFirst() {
        val main = main()
        fun open(id: Int): String {
            main.findViewById<android.view.View>(id)!!.performClick()
            return started().component!!.className
        }
        // Without a login, the message row leads to LoginActivity, while charts, help, setting and
        // explain open their own screens.
        assertEquals(LoginActivity::class.java.name, open(R.id.message))
        assertEquals(ChartsActivity::class.java.name, open(R.id.charts))
        assertEquals(HelpActivity::class.java.name, open(R.id.help))
        assertEquals(SettingActivity::class.java.name, open(R.id.setting))
        assertEquals(ExplainActivity::class.java.name, open(R.id.explain))
        // Once uid and token are set, the rows that need a login open their own screens, message
        // included.
        MainApplication.user.uid = 1
        MainApplication.user.token = "token1"
        assertEquals(InfoEditActivity::class.java.name, open(R.id.info))
        assertEquals(WorksActivity::class.java.name, open(R.id.works))
        assertEquals(IntegralActivity::class.java.name, open(R.id.integral))
        assertEquals(MessageActivity::class.java.name, open(R.id.message))
    }

    @Test
    fun anEmptyGenreOffersItsPreludesButAnEmptySearchDoesNot() {
        MainApplication.user.uid = 3
        MainApplication.user.token = "token3"
        val main = main()
        val list = main.findViewById<ExRecyclerView>(R.id.erv)!!
        val empty = main.findViewById<android.view.View>(R.id.empty)!!
        listed(list, *latest)
        // every genre has works, but none of 武侠 is finished
        main.findViewById<Spinner>(R.id.serialize_spinner)!!.setSelection(2)
        listed(list, "雪落无声")
        // With the serialize filter still at selection 2, genre selection 2 lists nothing, so the
        // empty view shows and names the genre.
        main.findViewById<Spinner>(R.id.theme_spinner)!!.setSelection(2)
        waitFor { empty.isShown.takeIf { it } }
        assertEquals("当前暂无 武侠 题材相关条件的作品", main.findViewById<TextView>(R.id.empty_tx)!!.text.toString())
        // Tapping the empty view for a genre starts an activity whose type extra is that genre.
        empty.performClick()
        assertEquals("武侠", started().getStringExtra("type"))

        main.findViewById<SearchView>(R.id.search)!!.setQuery("无此作品", true)
        waitFor { main.findViewById<TextView>(R.id.empty_tx)!!.text.toString().takeIf { it == "搜索不到 无此作品 相关作品" } }
        empty.performClick()
        // Runs any posted start before checking that a search's empty view started nothing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun keysOtherThanBackGoOnToThePhone() {
        // false means the activity did not consume volume up and left it for the system.
        assertFalse(main().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }
}
