/*
 * Robolectric tests for paging in ExRecyclerView with a UniversalAdapter. Swiping up at the end of
 * the list should request the next page through loadListener once per page and show a load row
 * while more pages remain. Taps on that load row must not reach the item listener. Each test sets
 * the adapter, listener and page info, fills rows, and idles the main looper before acting, so
 * that layout has run.
 */
package com.elvador

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.MotionEvent
import android.view.View
import com.elvador.sequence.R
import com.elvador.sequence.activity.user.ProfileFormViewModel
import com.elvador.sequence.swipeUp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListPagingTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = ExRecyclerView(activity).also { activity.setContentView(it) }
    private val adapter = UniversalAdapter<ProfileFormViewModel>(R.layout.item_message, 7)
    private val requested = mutableListOf<Int>()

    /**
     * Runs every task queued on the main looper, which the list's layout and adapter updates wait
     * on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun page(vararg names: String) = names.map { ProfileFormViewModel().apply { name.set(it) } }

    private fun loadRowShown() = list.loadView?.let { it.isAttachedToWindow && it.visibility == View.VISIBLE } ?: false

    /**
     * Sends a down and an up 10 ms apart at one point 5 px inside the chosen child. Returns the
     * position the item listener reported, or null if it was not called.
     */
    private fun tap(position: Int): Int? {
        var tapped: Int? = null
        list.setItemListener({ p, _, _ -> tapped = p })
        val row = list.getChildAt(position)
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.left + 5f, row.top + 5f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, row.left + 5f, row.top + 5f, 0))
        return tapped
    }

    @Test
    fun theEndOfTheListLoadsEachNextPageOnceUntilTheLast() {
        list.adapter = adapter
        list.loadListener = { requested += it.nextPage }
        // Paging starts at page 1 of 3, so only pages 2 and 3 may be requested.
        list.pageInfo = PageInfo(1, 3)
        adapter.items = page("a", "b")
        idle()

        list.swipeUp()
        assertEquals(listOf(2), requested)
        assertEquals(true, loadRowShown())
        // While loading stays true, a second swipe asks for nothing.
        list.swipeUp()
        assertEquals(listOf(2), requested)

        // loading is cleared by hand before the next page's rows are added.
        list.loading = false
        adapter.addItems(page("c", "d"))
        idle()
        list.swipeUp()
        assertEquals(listOf(2, 3), requested)

        list.loading = false
        adapter.addItems(page("e"))
        idle()
        // After page 3, neither swipe requests more, and the load row is gone.
        list.swipeUp()
        list.swipeUp()
        assertEquals(listOf(2, 3), requested)
        assertEquals(false, loadRowShown())
        assertEquals(false, list.loading)
    }

    @Test
    fun tapsReportTheItemAndSkipTheLoadRow() {
        list.adapter = adapter
        list.loadListener = { requested += it.nextPage }
        list.pageInfo = PageInfo(1, 2)
        adapter.items = page("a", "b", "c")
        idle()
        assertEquals(1, tap(1))
        list.swipeUp()
        assertEquals(true, loadRowShown())
        // With three rows, child 3 is the load row, so the tap reaches no listener.
        assertEquals(null, tap(3))
    }

    @Test
    fun aStaggeredGridAsksForTheNextPageOnlyAtItsEndWhereTheLoadRowShows() {
        list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        list.adapter = adapter
        list.loadListener = { requested += it.nextPage }
        list.pageInfo = PageInfo(1, 2)
        adapter.items = page(*Array(40) { "w$it" })
        idle()
        // Forty rows extend past the screen, so a swipe from the top is not at the end and
        // requests nothing.
        list.swipeUp()
        assertEquals(emptyList<Int>(), requested)

        // Position 40 is the load row that follows items 0 to 39.
        list.scrollToPosition(40)
        idle()
        list.swipeUp()
        assertEquals(listOf(2), requested)
        assertEquals(true, loadRowShown())
    }

    @Test
    fun aHorizontalListGetsALoadRowToo() {
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        list.pageInfo = PageInfo(1, 2)
        adapter.items = page("a", "b")
        list.scrollToPosition(2)
        idle()
        // In a horizontal layout the load row is also attached as a direct child of the list.
        assertEquals(list, list.loadView?.parent)
    }
}
