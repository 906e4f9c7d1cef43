/*
 * Checks the my-works screen. It is a two-page ViewPager whose collected and related lists must
 * match the collects and joints endpoints for the logged-in user. A tap on a collected work opens
 * its catalog, a user in no work sees the empty text and no error toast, and rebuilding the
 * collected page's view must not add its items twice. Tests log in by writing uid and token on
 * MainApplication.user, and logout clears them after each test. Because the lists fill
 * asynchronously, every comparison waits with waitFor and then compares against titles fetched
 * from the same URLs.
 */
package com.elvador.sequence.activity.works

import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.elvador.ExRecyclerView
import com.elvador.UniversalAdapter
import com.elvador.sequence.R
import com.elvador.sequence.StandIns
import com.elvador.sequence.views
import com.elvador.sequence.waitFor
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.model.SessionManager
import com.selnelio.fragment.article.ArticleModel
import com.selnelio.fragment.article.RelatedModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WorksScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }

    @After
    fun logout() = MainApplication.user.reset()

    /**
     * Depth first in child order, so the destructuring in the tests takes the first list as the
     * collected page and the second as the related page.
     */
    private fun lists(view: View): List<ExRecyclerView> = when (view) {
        is ExRecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Items of either model reduce to their title, and any other item type makes the cast throw.
     * The result is null until the adapter has items, which is what the waitFor callers poll on.
     */
    private fun titles(list: ExRecyclerView) = (list.adapter as UniversalAdapter<*>).items
            ?.map { (it as? ArticleModel)?.title?.get() ?: (it as RelatedModel).title.get() }

    /**
     * Always asks for uid=1, so it only gives the expected lists for tests logged in as user 1.
     */
    private fun server(url: String): List<String> {
        val data = JSONObject(URL("$url?uid=1").readText()).getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it).getString("title") }
    }

    @Test
    fun myWorksListCollectedAndRelatedWorksAndOpenTheCatalog() {
        MainApplication.user.uid = 1
        MainApplication.user.token = "token1"
        // screens of a work still open from another test would make the tap ask whether to end it first
        SessionManager.instance.finishAll()
        val works = Robolectric.buildActivity(WorksActivity::class.java).setup().get()
        val pager = works.findViewById<ViewPager>(R.id.pager)!!
        assertEquals(listOf("收藏作品", "相关作品"), (0..1).map { pager.adapter!!.getPageTitle(it) })
        // Both pages' lists must exist before either is read.
        val (collected, related) = waitFor { lists(pager).takeIf { it.size == 2 } }
        assertEquals(server(ApiUrls.collectsUrl), waitFor { titles(collected)?.takeIf { it.isNotEmpty() } })
        assertEquals(server(ApiUrls.jointsUrl), waitFor { titles(related)?.takeIf { it.isNotEmpty() } })
        // Besides matching the server, the related list must contain this one known title of user
        // 1.
        assertTrue("星海归途" in titles(related)!!)

        val row = waitFor { collected.getChildAt(0) }
        collected.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.left + 5f, row.top + 5f, 0))
        collected.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, row.left + 5f, row.top + 5f, 0))
        // Runs the click work posted to the main looper before the test looks for the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle()
        val catalog = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(CatalogActivity::class.java.name, catalog.component!!.className)
        // The catalog receives the tapped work's title as its title extra.
        assertEquals(titles(collected)!![0], catalog.getStringExtra("title"))
    }

    @Test
    fun aUserInNoWorkSeesAnEmptyRelatedListWithNoError() {
        MainApplication.user.uid = 4
        MainApplication.user.token = "token4"
        val works = Robolectric.buildActivity(WorksActivity::class.java).setup().get()
        // isShown also checks the view's parents, so the empty text must actually be visible, not
        // just present in the tree.
        waitFor { works.window.decorView.views().firstOrNull { it is android.widget.TextView && it.isShown && it.text.toString() == "暂无相关作品" } }
        // No toast at all may appear, so the empty result is not reported as an error.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCollectedWorksShowOnceWhenTheirPageIsBuiltAgain() {
        MainApplication.user.uid = 1
        MainApplication.user.token = "token1"
        val works = Robolectric.buildActivity(WorksActivity::class.java).setup().get()
        val (collected, _) = waitFor { lists(works.findViewById<ViewPager>(R.id.pager)!!).takeIf { it.size == 2 } }
        waitFor { titles(collected)?.takeIf { it.isNotEmpty() } }
        val fragment = works.supportFragmentManager.fragments.first { it is com.selnelio.fragment.article.CollectFragment }
        // Detach and attach with commitNow tear down and rebuild the fragment's view
        // synchronously, which triggers its load again.
        works.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        works.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val calls = com.lzy.okgo.OkGo.getInstance().okHttpClient.dispatcher()
        // Waiting until OkGo's dispatcher has no running calls, then idling the main looper, lets
        // any second delivery of items land. An exact match with the server list then rules out
        // duplicates, which would make the list longer.
        waitFor { (calls.runningCallsCount() == 0).takeIf { it } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(server(ApiUrls.collectsUrl), titles(lists(fragment.view!!).single()))
    }
}
