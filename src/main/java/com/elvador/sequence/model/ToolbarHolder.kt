/*
 * Looks up the toolbar, app bar, collapsing layout, subtitle view and description view from an
 * activity, and keeps the title, subtitle and description in step with those views. bindToolbar
 * must run first, because the apply helpers write to lateinit views and would throw if called
 * before binding. After binding, setToolbarInfo can update any subset of the texts, and it decides
 * whether the compact toolbar shows the subtitle. An offset listener tracks whether the app bar is
 * fully expanded and reports each change through expandListener.
 */
package com.elvador.sequence.model

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.elvador.sequence.R
import com.elvador.sequence.base.BaseActivity

/**
 *@description: 工具栏配置
 */
open class ToolbarHolder {
    lateinit var appBar: AppBarLayout
    private lateinit var subtitleView: TextView
    private lateinit var describeView: TextView

    lateinit var toolbar: Toolbar
    lateinit var collapsingLayout: CollapsingToolbarLayout

    var expandListener: ((Boolean)->Unit)? = null
    /**
     * This is true only while the app bar's vertical offset is exactly 0, which means fully
     * expanded.
     */
    var expanded = true
    var titleText: String = ""
        private set
    private var subtitleText: String = ""
    private var describeText: String = ""

    private fun applyTitle(title: String) {
        titleText = title
        toolbar.title = title
        collapsingLayout.title = title
    }

    private fun applySubtitle(subtitle: String) {
        subtitleText = subtitle
        subtitleView.text = subtitle
    }

    private fun applyDescribe(describe: String) {
        describeText = describe
        describeView.text = describe
    }

    /* 工具栏初始化 */
    fun bindToolbar(
        activity: BaseActivity,
        title: String?,
        subtitle: String?,
        describe: String?,
        expand: Boolean
    ) {
        // If an id is absent or refers to a view of another type, the cast throws.
        toolbar = activity.findViewById<View>(R.id.toolbar) as Toolbar
        appBar = activity.findViewById<View>(R.id.appbar) as AppBarLayout
        collapsingLayout = activity.findViewById<View>(R.id.collapsing) as CollapsingToolbarLayout
        subtitleView = activity.findViewById<View>(R.id.subtitle) as TextView
        describeView = activity.findViewById<View>(R.id.describe) as TextView

        appBar.setExpanded(expand)
        activity.setSupportActionBar(toolbar)
        // The texts are applied after setSupportActionBar, so they go onto the toolbar that now
        // acts as the action bar.
        setToolbarInfo(title, subtitle, describe)

        // The listener fires on every offset change. An offset of 0 sets expanded to true, and any
        // scrolled offset such as -40 sets it to false.
        appBar.addOnOffsetChangedListener { _, verticalOffset ->
            expanded = (verticalOffset == 0)
            expandListener?.invoke(expanded)
        }
    }
    /* 更新文本 */
    fun setToolbarInfo(title: String? = null, subtitle: String? = null, describe: String? = null) {
        // A null argument leaves both the stored text and its view unchanged.
        title?.let { applyTitle(it) }
        subtitle?.let { applySubtitle(it) }
        describe?.let { applyDescribe(it) }

        // 当描述存在时不显示工具栏副标题，反之不存在时显示
        if (describe.isNullOrEmpty() && !subtitle.isNullOrEmpty()) {
            // For example, subtitle "A" with no description sets the toolbar subtitle to "A",
            // while a non-empty description clears it. A call with subtitle null also clears it,
            // even if a subtitle was set earlier.
            toolbar.subtitle = subtitle
        } else toolbar.subtitle = null
    }
}
