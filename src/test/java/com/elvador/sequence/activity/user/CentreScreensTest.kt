/*
 * Drives the charts, messages and points screens under Robolectric and checks what they show
 * against the HTTP endpoints they read. Each test puts a login on the shared MainApplication.user
 * and builds an activity with buildActivity(...).setup(). It then polls with waitFor, because the
 * screens fill their lists after setup has returned. The helpers find every ExRecyclerView in a
 * view tree, tap a row with a down/up touch pair, and read chart rows or a user's points straight
 * from the chart URL, so the expected values come from the same data the screen loads. logout
 * clears the user after each test so no login carries over.
 */
package com.elvador.sequence.activity.user

import android.content.Context
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.elvador.ExRecyclerView
import com.elvador.UniversalAdapter
import com.elvador.sequence.R
import com.elvador.sequence.StandIns
import com.elvador.sequence.swipeUp
import com.elvador.sequence.waitFor
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.fragment.centre.ChartsModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CentreScreensTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }

    /**
     * Getters rather than stored values, so each use reads the application and user of the running
     * test; Robolectric builds a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val user get() = MainApplication.user

    @After
    fun logout() = user.reset()

    /**
     * Logs in without the login screen by writing uid and a token of the form token<uid> on the
     * shared user; login(2), for example, sets uid 2 and token "token2".
     */
    private fun login(uid: Int) {
        user.uid = uid
        user.token = "token$uid"
    }

    /**
     * takeIf hands waitFor null for a missing toast or any other text, so the call keeps polling
     * until the newest toast is exactly text and then returns it.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it == text } }

    /**
     * Walks the tree depth first in child order and stops at each ExRecyclerView, so a list nested
     * inside another list is not collected; the chart test relies on this order to take list i as
     * page i.
     */
    private fun lists(view: View): List<ExRecyclerView> = when (view) {
        is ExRecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * position indexes the children laid out at that moment, not adapter positions, so it matches
     * the data index only while the list sits at its top. The down and up are 10 ms apart at a
     * point 5 px inside the row's top-left corner; a missing child makes row null and throws here.
     */
    private fun tap(list: ExRecyclerView, position: Int) {
        val row = list.getChildAt(position)
        val x = row.left + 5f
        val y = row.top + 5f
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * The type is URL-encoded because the chart names are not ASCII. Each entry becomes
     * nick=numerical, the same shape the test builds from adapter items, so the two lists compare
     * directly; optInt turns a missing numerical into 0.
     */
    private fun chart(type: String): List<String> {
        val data = JSONObject(URL(ApiUrls.chartUrl + "?type=" + URLEncoder.encode(type, "UTF-8")).readText()).getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it).run { "${optString("nick")}=${optInt("numerical")}" } }
    }

    /**
     * Reads the same chart as the second page title and returns uid's numerical as a double; first
     * throws NoSuchElementException if uid is not on that chart.
     */
    private fun points(uid: Int): Double {
        val data = JSONObject(URL(ApiUrls.chartUrl + "?type=" + URLEncoder.encode("积分榜", "UTF-8")).readText()).getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it) }.first { it.optInt("uid") == uid }.optDouble("numerical")
    }

    @Test
    fun chartsShowTheirOwnRankingAndOpenTheUser() {
        val charts = Robolectric.buildActivity(ChartsActivity::class.java).setup().get()
        val pager = charts.findViewById<ViewPager>(R.id.pager)!!
        assertEquals(listOf("作品榜", "积分榜", "打赏榜"), (0..2).map { pager.adapter!!.getPageTitle(it) })
        // The pages build their lists after setup, so this waits until all three exist.
        val lists = waitFor { lists(pager).takeIf { it.size == 3 } }
        for ((i, title) in listOf("作品榜", "积分榜", "打赏榜").withIndex()) {
            // Waits for each list's items to be set, then compares them with the server's chart
            // for that title, using the title as the assertion message.
            val shown = waitFor {
                (lists[i].adapter as UniversalAdapter<ChartsModel>).items?.map { "${it.nick.get()}=${it.numerical.get()}" }
            }
            assertEquals(title, chart(title), shown)
        }
        // Showing the second page makes its rows lay out; the tap then hits its second row, child
        // index 1.
        pager.currentItem = 1
        waitFor { lists[1].childCount.takeIf { it > 0 } }
        tap(lists[1], 1)
        // The tap must start UserInfoActivity with the tapped item's uid in the uid extra;
        // getIntExtra falls back to 0 when the extra is absent.
        val profile = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(UserInfoActivity::class.java.name, profile.component!!.className)
        assertEquals((lists[1].adapter as UniversalAdapter<ChartsModel>).items!![1].uid, profile.getIntExtra("uid", 0))
    }

    @Test
    fun messagesListThePagesShowTheEmptyViewAndThePushSwitchReverts() {
        login(2)
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = messages.findViewById<ExRecyclerView>(R.id.erv)!!
        fun items() = (list.adapter as UniversalAdapter<ProfileFormViewModel>).items
        val shown = waitFor { items()?.firstOrNull() }
        assertEquals("欢迎", shown.name.get())
        assertEquals("欢迎加入序列创作!", shown.bio.get())
        // While items are shown, the empty view stays hidden.
        assertEquals(View.GONE, messages.findViewById<View>(R.id.empty)!!.visibility)
        // Ten a page: a swipe at the end of the list brings the second, with the oldest message.
        list.scrollToPosition(9)
        list.swipeUp()
        // 11 items are the 10 of the first page plus the single item of the second, and that item
        // must come last.
        assertEquals("第1条系统通知", waitFor { items()?.takeIf { it.size == 11 } }.last().bio.get())

        val push = messages.findViewById<CompoundButton>(R.id.message_switch)!!
        // The tap answers at once with a toast. After 300 ms of main-looper time the switch must
        // be unchecked again, so the revert runs within that window.
        push.performClick()
        assertEquals("功能暂未开放", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(push.isChecked)

        // A token the server rejects makes the load fail: the toast asks for a new login and the
        // empty view becomes visible.
        user.token = "expired"
        val none = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        toast("登录已失效，请重新登录!!!")
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty)!!.visibility)
    }

    @Test
    fun signInEarnsAPointOnlyOnceADay() {
        login(4)
        val before = points(4)
        val integral = Robolectric.buildActivity(IntegralActivity::class.java).setup().get()
        // clickMenuItem takes a menu item id; id 1 is the sign-in action here.
        shadowOf(integral).clickMenuItem(1)
        // The total is formatted as a Double, so with before = 10.0 the expected toast ends in
        // 11.0.
        toast("签到成功，获得1积分, 当前总积分为: ${before + 1}")
        assertEquals(before + 1, user.points.get(), 0.0)
        shadowOf(integral).clickMenuItem(1)
        assertEquals("今天已经签到过了，请明天再来签到!!!", ShadowToast.getTextOfLatestToast())
        // A new activity is refused too, so the once-a-day record outlives the screen that signed
        // in.
        shadowOf(Robolectric.buildActivity(IntegralActivity::class.java).setup().get()).clickMenuItem(1)
        assertEquals("今天已经签到过了，请明天再来签到!!!", ShadowToast.getTextOfLatestToast())
        assertEquals(before + 1, points(4), 0.0)

        // Removing sign_4 (sign_ plus the uid) from the default preferences makes the app try
        // again. commit writes synchronously, so the next activity sees the removal. The server
        // still refuses, so it also enforces once a day and the points stay at before + 1.
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().remove("sign_4").commit()
        shadowOf(Robolectric.buildActivity(IntegralActivity::class.java).setup().get()).clickMenuItem(1)
        toast("签到失败!!!")
        assertEquals(before + 1, points(4), 0.0)
    }

    @Test
    fun clickingTheBannerOrANativeAdEarnsPoints() {
        login(3)
        val before = points(3)
        val integral = Robolectric.buildActivity(IntegralActivity::class.java).setup().get()
        val ads = integral.findViewById<ExRecyclerView>(R.id.erv)!!
        waitFor { ads.childCount.takeIf { it > 0 } }
        // Tapping the first native ad row earns 2 points.
        tap(ads, 0)
        toast("幸运获得2积分, 当前总积分为: ${before + 2}")
        // The banner's clickable view is two levels down and is added after loading, hence the
        // wait for it.
        val banner = integral.findViewById<ViewGroup>(R.id.banner_ad)!!.getChildAt(0) as ViewGroup
        val loader = waitFor { banner.getChildAt(0) as? ViewGroup }
        val x = loader.width / 2f
        val y = loader.height / 2f
        loader.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        loader.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        // The banner adds 5 more, so the total is before + 2 + 5 = before + 7.
        toast("幸运获得5积分, 当前总积分为: ${before + 7}")
        assertEquals(before + 7, user.points.get(), 0.0)
    }
}
