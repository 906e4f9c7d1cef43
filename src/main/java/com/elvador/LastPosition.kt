/*
 * Finds the adapter position of the last item shown in an ExRecyclerView, picking the lookup from
 * the type of its layout manager and returning that position as an Int.
 */
package com.elvador

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager

fun ExRecyclerView.getLastVisiblePosition(): Int {
    return when (layoutManager) {
        is LinearLayoutManager -> {
            val linearLayoutManager = layoutManager as LinearLayoutManager
            linearLayoutManager.findLastVisibleItemPosition()
        }
        is GridLayoutManager -> {
            val gridLayoutManager = layoutManager as GridLayoutManager
            gridLayoutManager.findLastVisibleItemPosition()
        }
        is StaggeredGridLayoutManager -> {
            // Each span has its own last visible position; the furthest one is the list's
            val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager
            staggeredGridLayoutManager.findLastVisibleItemPositions(null).max()
        }
        else -> {
            // Other layout managers get no visibility lookup, so the last adapter position is
            // returned, e.g. 20 items give 19; with no layout manager set, the !! throws.
            layoutManager!!.itemCount - 1
        }
    }
}
