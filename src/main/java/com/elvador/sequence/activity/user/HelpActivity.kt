/*
 * Shows a pager of help pages, one HelpFragment per entry in the help_img array, with a bound page
 * counter kept one-based. A "first" extra marks a first run. In that case the swipe-back edge is
 * set to 0, and skipping leads to LoginActivity instead of just closing. The detail button opens
 * DetailActivity for the current page with a fade transition.
 */
package com.elvador.sequence.activity.user

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.elvador.sequence.R
import com.elvador.sequence.activity.main.DetailActivity
import com.elvador.sequence.activity.main.LoginActivity
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.HelpBinding
import com.elvador.sequence.fragment.centre.HelpFragment
import com.elvador.sequence.fragment.main.BaseFragment
import com.jude.swipbackhelper.SwipeBackHelper

class HelpActivity : BaseActivity() {
    private lateinit var binding: HelpBinding
    private val fragments = mutableListOf<BaseFragment>()
    /**
     * This is lazy because intent is read on first use during onCreate, and a missing extra counts
     * as false.
     */
    private val isFirst by lazy { intent.getBooleanExtra("first", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is added before super.onCreate, so it is already set when any layout is
        // inflated.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        super.onCreate(savedInstanceState)
        if (isFirst) {
            SwipeBackHelper.getCurrentPage(this).setSwipeEdge(0)
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_help)
        initFragments()
    }

    private fun initFragments() {
        // Only the array's length matters here: each fragment receives its index, not the stored
        // value.
        val images = resources.getIntArray(R.array.help_img)
        for (index in images.indices) {
            fragments.add(HelpFragment.newInstance(index))
        }
        initPager()
    }

    private fun initPager() {
        // The counter starts at 1 for the first page, and onPageSelected keeps it at position + 1.
        binding.setPosition(1)
        attachPager(binding.pager)
        binding.pager.adapter = createPagerAdapter(fragments)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.skip -> {
                // On a first run, skipping continues to login; otherwise it only closes this
                // screen.
                if (isFirst) {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
                finish()
            }
            R.id.detail -> {
                // The first-run flag and the current page index are passed on so that
                // DetailActivity can match this page.
                startActivity(Intent(this, DetailActivity::class.java).putExtra("first", isFirst).putExtra("index", binding.pager.currentItem))
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        binding.setPosition(position + 1)
    }
}
