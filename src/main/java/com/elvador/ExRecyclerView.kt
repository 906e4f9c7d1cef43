/*
 * Wraps a caller's adapter so the list can show an optional header row first, its items, and an
 * optional load-more row last. It can also show an empty view laid over the list.
 * HeaderFooterAdapter turns each outer position into an index of the wrapped adapter and passes
 * the wrapped adapter's change events on, shifted by the header. ItemGestureListener reads touch
 * events to report item taps and long presses. It starts paging when a scroll reaches the last
 * row. The loading, loadEnable and pageInfo setters drive the load row's visibility and the paging
 * state that the gesture listener reads and advances.
 */
package com.elvador

import android.content.Context
import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.pawegio.kandroid.runOnUiThread

/**
 * recyclerview增加头部加载布局底部加载更多
 * */
class ExRecyclerView : RecyclerView {
    /**
     * Tracks whether headerView is non-null; every position shift in the adapter and the click
     * handling reads it.
     */
    private var hasHeader = false
    /**
     * Decides whether a trailing load slot is counted. Both the loadView setter and the loadEnable
     * setter write it, so whichever runs last wins.
     */
    private var hasLoadView = false
    /**
     * Paging state built by the pageInfo setter; onScroll reads it and advances it.
     */
    private var pageState: LoadInfo? = null
    /**
     * Stays null until setAdapter runs, which is why the setters reach it with a safe call.
     */
    private var wrapperAdapter: HeaderFooterAdapter? = null
    /**
     * Registers itself as an item touch listener on this view when constructed; setAdapter
     * replaces the wrapper it works with.
     */
    private val touchListener = ItemGestureListener(this, wrapperAdapter)
    /**
     * Adding or removing a header moves every position by one, so the whole wrapper is told its
     * data changed. No header holder is pooled, so a replaced header is built around the new view.
     */
    var headerView: View? = null
        set(value) {
            field = value
            hasHeader = field != null
            recycledViewPool.setMaxRecycledViews(headerType, 0)
            wrapperAdapter?.notifyDataSetChanged()
        }
    /**
     * Unlike headerView, this sends no change notice, so the slot count only follows on the next
     * refresh.
     */
    var loadView: View? = null
        set(value) {
            field = value
            hasLoadView = field != null
        }
    /**
     * The view is inserted at index 0 of the root view group. updateEmptyView switches its
     * visibility, and onMeasure and onLayout size it to cover this list.
     */
    var emptyView: View? = null
        set(value) {
            field = value
            (rootView as ViewGroup).addView(emptyView, 0)
        }

    /**
     * Stored here and copied to the gesture listener, which calls it from onScroll.
     */
    var loadListener:((load:LoadInfo)-> Unit)? = null
        set(value) {
            field = value
            touchListener.loadMoreListener = field
        }
    /**
     * Enabling adds the trailing load slot and disabling removes it, even when a custom loadView
     * was set.
     */
    var loadEnable = false
        set(value) {
            field = value
            hasLoadView = field
        }
    /**
     * When true, a full data change or an item insert from the wrapped adapter clears loading,
     * which hides the load row.
     */
    var autoStopLoad = false
    /**
     * A non-null value builds a LoadInfo from total, sets its current page to first, and turns
     * loadEnable on, which also adds the load slot.
     */
    var pageInfo:PageInfo? = null
        set(value) {
            field = value
            value?.run {
                pageState = LoadInfo(this@ExRecyclerView,total)
                pageState!!.currentPage = first
                loadEnable = true
            }
        }
    /**
     * Only the load view's visibility changes. The slot stays in the item count either way.
     */
    var loading = false
        set(value) {
            field = value
            runOnUiThread {
                if(value){
                    wrapperAdapter?.showLoadView()
                }else{
                    wrapperAdapter?.hideLoadView()
                }
            }
        }
    /**
     * With longPress false, onLongPress ignores presses and only taps reach the listener, with its
     * last argument false.
     */
    fun setItemListener(listener:(position:Int, vh:RecyclerView.ViewHolder, longclick:Boolean)-> Unit, longPress:Boolean = false){
        touchListener.itemClickListener = listener
        touchListener.longPressEnabled = longPress
    }
    /**
     * Outer positions run: header at 0 if present, then the wrapped items, then the load slot last
     * if present. For example, with a header, a load slot and 3 wrapped items, the count is 5.
     * Position 0 is the header, position 4 is the load row, and positions 1 to 3 map to wrapped
     * indexes 0 to 2.
     */
    private inner class HeaderFooterAdapter(val recyclerView: ExRecyclerView, val wrappedAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Span given to ordinary items by the grid span lookup.
         */
        private val SPAN_SIZE_ROOT = 1
        private var previousAdapter: HeaderFooterAdapter? = wrapperAdapter

        /**
         * Passes each change from the wrapped adapter on to this adapter, adding one to positions
         * when a header is shown. For example, an insert at wrapped index 2 is reported at 3.
         */
        private val dataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updateEmptyView()
                // A new page of data arriving counts as the end of loading when autoStopLoad is
                // set.
                if(autoStopLoad && loading){
                    loading = false
                }
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                updateEmptyView()
                val offset = if (hasHeader) 1 else 0
                notifyItemRangeChanged(offset + positionStart, itemCount)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateEmptyView()
                if(autoStopLoad && loading){
                    loading = false
                }
                val offset = if (hasHeader) 1 else 0
                notifyItemRangeInserted(offset + positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateEmptyView()
                val offset = if (hasHeader) 1 else 0
                notifyItemRangeRemoved(offset + positionStart, itemCount)
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                updateEmptyView()
                val offset = if (hasHeader) 1 else 0
                notifyItemMoved(fromPosition + offset, toPosition + offset)
            }
        }

        /**
         * Registering here is what lets the wrapped adapter's notify calls reach this wrapper and
         * the empty view. The wrapper this one replaces stops listening to its own adapter.
         */
        init {
            previousAdapter?.run { wrappedAdapter.unregisterAdapterDataObserver(dataObserver) }
            wrappedAdapter.registerAdapterDataObserver(dataObserver)
        }

        /**
         * Uses the wrapped count, not this adapter's, so the header and load rows never hide the
         * empty view.
         */
        fun updateEmptyView() {
            if (recyclerView.emptyView != null) {
                val empty = wrappedAdapter.itemCount == 0
                recyclerView.emptyView!!.visibility = if (empty) VISIBLE else GONE
            }
        }

        /**
         * The header test comes first, so with a header and no wrapped items, position 0 is the
         * header even if it is also the last position.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                hasHeader && position == 0 -> headerType
                hasLoadView && position == itemCount-1 -> loadType
                else -> wrappedAdapter.getItemViewType(if (hasHeader) position - 1 else position)
            }
        }

        /**
         * Header and load slots each add one to the wrapped count; 0 wrapped items with both
         * present gives 2.
         */
        override fun getItemCount(): Int {
            var count = wrappedAdapter.itemCount
            if (hasHeader) {
                count += 1
            }
            return if(hasLoadView) count+1 else count
        }

        /**
         * Header and load rows have nothing to bind. Content rows get the index shifted back by
         * the header.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            var offsetPosition = position
            if (hasHeader) {
                offsetPosition--
            }
            when (type) {
                headerType, loadType -> {
                }
                else -> wrappedAdapter.onBindViewHolder(holder, offsetPosition)

            }
        }

        /**
         * The two extra view types get holders built around the shared header or load view. Every
         * other type is created by the wrapped adapter.
         */
        override fun onCreateViewHolder(group: ViewGroup, viewType: Int) = when (viewType) {
            headerType -> {
                createHeaderHolder()
            }
            loadType -> {
                createLoadHolder()
            }
            else -> wrappedAdapter.onCreateViewHolder(group, viewType)
        }

        /**
         * Returns null when headerView has been cleared.
         */
        private fun createHeaderHolder(): RecyclerView.ViewHolder? {
            return if (recyclerView.headerView != null) object : RecyclerView.ViewHolder(recyclerView.headerView) {} else null
        }

        /**
         * With no custom loadView, this builds a default row for any layout manager and stores it
         * as loadView. The row is a centred container with density×5 px vertical padding, a 20×20
         * dp progress bar, and a text with 10 dp of left padding; it fills the list's width, or its
         * height when the list scrolls horizontally. It starts hidden, and the loading setter
         * shows it.
         */
        private fun createLoadHolder(): RecyclerView.ViewHolder? {
            if(recyclerView.loadView == null){
                val vertical = recyclerView.layoutManager?.canScrollHorizontally() != true
                val loadContainer = LinearLayout(recyclerView.context)
                loadContainer.layoutParams = if(vertical) LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) else LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT)
                loadContainer.setPadding(0,(context.resources.displayMetrics.density * 5).toInt(),0,(context.resources.displayMetrics.density * 5).toInt())
                loadContainer.gravity = Gravity.CENTER
                val loadText = TextView(recyclerView.context)
                loadText.setPadding((context.resources.displayMetrics.density * 10).toInt(),0,0,0)
                loadText.text = "加载中..."
                val progressBar = ProgressBar(recyclerView.context)
                loadContainer.addView(progressBar,(context.resources.displayMetrics.density * 20).toInt(),(context.resources.displayMetrics.density * 20).toInt())
                loadContainer.addView(loadText)
                recyclerView.loadView = loadContainer
                hideLoadView()
            }
            // Reuses the existing loadView, so a single view serves as the load row.
            return object : RecyclerView.ViewHolder(recyclerView.loadView) {}
        }
        fun hideLoadView(){
            recyclerView.loadView?.visibility = GONE
        }
        fun showLoadView(){
            recyclerView.loadView?.visibility = VISIBLE
        }

        /**
         * Lets the header and load items span all columns of a GridLayoutManager.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
            // With a grid of spanCount 3, the header and load rows get span 3 and fill a whole
            // line; every other row gets SPAN_SIZE_ROOT.
            val layoutManager = recyclerView!!.layoutManager
            if (layoutManager is GridLayoutManager) {
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(raw: Int): Int {
                        var finalSpanSize = SPAN_SIZE_ROOT

                        val type = getItemViewType(raw)

                        when (type) {
                            headerType -> if (hasHeader) {
                                finalSpanSize = layoutManager.spanCount
                            }
                            loadType -> if (hasLoadView) {
                                finalSpanSize = layoutManager.spanCount
                            }
                            else -> {
                            }
                        }
                        return finalSpanSize
                    }
                }
            }

            super.onAttachedToRecyclerView(recyclerView)
        }

        /**
         * Lets the header and load items span all columns of a StaggeredGridLayoutManager.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            // For staggered grids, the header and load rows are marked full span each time they
            // attach; content rows are reset to a single column, because holders can be reused.
            val lp = holder.itemView?.layoutParams
            if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
                val type = getItemViewType(holder.layoutPosition)
                when (type) {
                    headerType -> lp.isFullSpan = true
                    loadType -> lp.isFullSpan = true
                    else -> lp.isFullSpan = false
                }
            }
            super.onViewAttachedToWindow(holder)
        }
    }
    /**
     * Get the wrapped adapter

     *
     * @return The wrapped adapter
     */
    override fun getAdapter() = wrapperAdapter!!.wrappedAdapter

    /**
     * A null adapter is ignored and the current wrapper stays. A LinearLayoutManager is only
     * supplied when none is set, and that must happen before wrapping so that createLoadHolder can
     * inspect it. The gesture listener is pointed at the new wrapper before the wrapper is handed
     * to RecyclerView.
     */
    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        adapter?.run {
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(context)
            }
            wrapperAdapter = HeaderFooterAdapter(this@ExRecyclerView, this as RecyclerView.Adapter<RecyclerView.ViewHolder>)
            touchListener.wrapper = wrapperAdapter
            super.setAdapter(wrapperAdapter)
        }
    }

    /**
     * loadType is always one above headerType. Wrapped adapters must not use either value as a
     * view type, or their rows would be taken for the header or load row.
     */
    companion object {
        private var headerType = -4321
        private var loadType = headerType + 1
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The empty view is measured with the same specs as the list, so it matches the list's size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        emptyView?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The empty view is placed at this list's window coordinates with the list's measured size, so
     * it covers the list.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        emptyView?.let {
            val location = IntArray(2)
            getLocationInWindow(location)
            it.layout(location[0], location[1], location[0] + measuredWidth, location[1] + measuredHeight)
        }
    }
    /**
     * Gets touch events through onInterceptTouchEvent and passes them to a GestureDetector. It
     * always returns false, so RecyclerView keeps handling scrolling and child touches itself.
     */
    private class ItemGestureListener constructor(recyclerView: ExRecyclerView, wrapper: HeaderFooterAdapter?) : GestureDetector.SimpleOnGestureListener(), RecyclerView.OnItemTouchListener {
        private val gestureDetector = GestureDetectorCompat(recyclerView.context, this)
        private val recyclerView :ExRecyclerView
        var wrapper:HeaderFooterAdapter?=null
        var longPressEnabled = false
        var loadMoreListener:((load:LoadInfo)-> Unit)? = null
        var itemClickListener:((position:Int, vh:RecyclerView.ViewHolder, longclick:Boolean)-> Unit)? = null
        init{
            this.recyclerView = recyclerView
            this.wrapper = wrapper
            recyclerView.addOnItemTouchListener(this@ItemGestureListener)
        }
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

        }

        override fun onInterceptTouchEvent(rv: RecyclerView?, e: MotionEvent?): Boolean {
            gestureDetector.onTouchEvent(e)
            return false
        }

        override fun onTouchEvent(rv: RecyclerView?, e: MotionEvent?) {

        }

        /**
         * Finds the child under the tap and subtracts the header from its layout position; with a
         * header, the first content row reports 0. Header and load rows are skipped, but any hit
         * on a child still returns true.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            itemClickListener?.run clickListener@{
                e?.run{
                    val childView = recyclerView.findChildViewUnder(x, y)
                    childView?.run{
                        val vh = recyclerView.getChildViewHolder(childView)
                        val type = wrapper?.getItemViewType(vh.layoutPosition)
                        val position = vh.layoutPosition-(if(recyclerView.hasHeader) 1 else 0)
                        vh?.run {
                            if (type != headerType && type != loadType) {
                                vh.itemView.isPressed = true
                                vh.itemView.isClickable = true
                                this@clickListener.invoke(position, vh, false)
                            }
                        }
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Works like onSingleTapUp but only when longPressEnabled is set, marks the view
         * long-clickable, and passes true.
         */
        override fun onLongPress(e: MotionEvent) {
            if(longPressEnabled){
                itemClickListener?.run clickListener@{
                    e?.run{
                        val childView = recyclerView.findChildViewUnder(x, y)
                        childView?.run{
                            val vh = recyclerView.getChildViewHolder(childView)
                            val type = wrapper?.getItemViewType(vh.layoutPosition)
                            val position = vh.layoutPosition-(if(recyclerView.hasHeader) 1 else 0)
                            vh?.run {
                                if (type != headerType && type != loadType) {
                                    vh.itemView.isPressed = true
                                    vh.itemView.isClickable = true
                                    vh.itemView.isLongClickable = true
                                    this@clickListener.invoke(position, vh, true)
                                }
                            }
                        }
                    }
                }
            }
        }
        /**
         * Loading starts when the list is scrolled toward its end (distanceY > 0), the position
         * from getLastVisiblePosition equals the wrapper's last index, and no load is running.
         * Loading is set before a page is asked for, so repeated scroll events do nothing until it
         * is cleared.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            loadMoreListener?.run {
                if(recyclerView.loadEnable && recyclerView.pageState != null && wrapper != null){
                    if(recyclerView.getLastVisiblePosition() == wrapper!!.itemCount -1 && distanceY > 0){
                        if(!recyclerView.loading){
                            // The listener is only called while totalPage > nextPage - 1, and
                            // loading is set only then. advance() still runs, so the scroll after
                            // the last page turns loadEnable off.
                            if(recyclerView.pageState!!.totalPage > recyclerView.pageState!!.nextPage-1) {
                                recyclerView.loading = true
                                this(recyclerView.pageState!!)
                            }
                            recyclerView.pageState!!.advance()
                            return true
                        }
                    }
                }
            }
            return false
        }
    }
}
