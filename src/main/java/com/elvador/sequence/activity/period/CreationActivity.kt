/*
 * Shows a two-tab pager of CreationFragment pages built from intent extras, with a
 * PeriodController bound to the layout for loading period data. onCreate registers the activity
 * with SessionManager and inflates the binding before initToolbar and initPager, since both read
 * the binding. loadData and refresh both call loader.start with the same extras and share the
 * isLoading flag.
 */
package com.elvador.sequence.activity.period

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.elvador.sequence.R
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.ActivityCreationBinding
import com.selnelio.fragment.article.CreationFragment
import com.elvador.sequence.fragment.main.BaseFragment
import com.elvador.sequence.model.PeriodController
import com.elvador.sequence.model.ToolbarHolder
import com.elvador.sequence.model.SessionManager

class CreationActivity : BaseActivity() {

    private lateinit var binding: ActivityCreationBinding
    private val loader = PeriodController()
    private val toolbarHolder = ToolbarHolder()
    val model = CreationModel()
    /**
     * A missing uid or wid extra falls back to -1; a missing chapter falls back to 1.
     */
    val uid: Int by lazy { intent.getIntExtra("uid", -1) } // 用户id
    val wid: Int by lazy { intent.getIntExtra("wid", -1) } // 作品id
    private val title by lazy { intent.getStringExtra("title") } // 作品名
    val chapter: Int by lazy { intent.getIntExtra("chapter", 1) } // 章节
    private val fragments: MutableList<BaseFragment> = mutableListOf()
    private var isLoading = false

    fun getToolbarHolder(): ToolbarHolder {
        return toolbarHolder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.instance.registerActivity(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_creation)
        initToolbar()
        initPager()
    }

    private fun initToolbar() {
        binding.setPeriod(loader)
        // The bound progress starts at the chapter extra, so chapter 3 shows progress 3.
        loader.progress.set(chapter)
        setToolbar(binding.toolbar, title)
    }

    /**
     * Every page gets the same title, uid, wid and chapter; only the type string differs, and it
     * serves as both tab title and type.
     */
    private fun addFragment(type: String) {
        fragments.add(
            CreationFragment.Factory.create(
                title,
                type,
                uid,
                wid,
                chapter
            ).setTitle(type).setType(type)
        )
    }

    private fun initPager() {
        // Both fragments are added before createPagerAdapter runs, so the adapter gets both pages.
        addFragment("新锐作品")
        addFragment("已读作品")
        attachPager(binding.pager)
        binding.tabLayout.setupWithViewPager(binding.pager)
        binding.pager.adapter = createPagerAdapter(fragments)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The `!!` throws if the framework passes a null menu.
        menu?.add(0, 2, 1, "我的")!!
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(0, 3, 2, "随机阅读一篇未读作品")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both ids go to the same listener, which gets the item so it can tell them apart;
            // nothing happens if the listener is null.
            2 -> menuItemListener?.invoke(item)
            3 -> menuItemListener?.invoke(item)
        }
        return super.onOptionsItemSelected(item)
    }

    // Loads only once until refresh() resets the flag
    fun loadData(id: Long) {
        // Once the flag is set, later calls do nothing whatever id they pass.
        if (!isLoading) {
            isLoading = true
            loader.start(this, "创作期", id, wid, uid, chapter, title)
        }
    }

    fun refresh(listener: () -> Unit) {
        // Refresh passes -1L as the id and leaves the flag false, so the next loadData call starts
        // the loader again.
        isLoading = false
        loader.start(
            this,
            "创作期",
            -1L,
            wid,
            uid,
            chapter,
            title,
            listener
        )
    }
}
