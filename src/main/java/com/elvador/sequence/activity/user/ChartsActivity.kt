/*
 * Shows three ChartsFragment pages in a pager linked to a tab strip. The activity registers itself
 * through attachPager so that its onPageSelected override receives page changes. That override
 * swaps the bound screen title to match the page the user lands on.
 */
package com.elvador.sequence.activity.user

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.elvador.sequence.R
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.ActivityChartsBinding
import com.elvador.sequence.fragment.centre.ChartsFragment
import com.elvador.sequence.fragment.main.BaseFragment

class ChartsActivity : BaseActivity() {
    private lateinit var binding: ActivityChartsBinding
    private val fragments = mutableListOf<BaseFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_charts)
        initView()
    }

    private fun initView() {
        // This title stays until a page selection replaces it with a per-page title.
        binding.setTitle("作品")
        // With three pages and a limit of three, all the fragments stay alive once they are
        // created.
        binding.pager.offscreenPageLimit = 3
        attachPager(binding.pager)
        fragments.add(ChartsFragment().setTitle("作品榜"))
        fragments.add(ChartsFragment().setTitle("积分榜"))
        fragments.add(ChartsFragment().setTitle("打赏榜"))
        binding.tabLayout.setupWithViewPager(binding.pager)
        binding.pager.adapter = createPagerAdapter(fragments)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Positions follow the order in which fragments were added in initView; any other position
        // leaves the title unchanged.
        when (position) {
            0 -> binding.setTitle("创作")
            1 -> binding.setTitle("积分")
            2 -> binding.setTitle("打赏")
        }
    }
}
