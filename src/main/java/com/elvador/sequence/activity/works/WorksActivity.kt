/*
 * Shows a two-tab pager of collected and related works for the current user, built once in
 * onCreate after the layout is bound. Both fragments are created with user.uid and a string, kept
 * in a list, and handed to the pager adapter.
 */
package com.elvador.sequence.activity.works

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.elvador.sequence.R
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.ActivityWorksBinding
import com.selnelio.fragment.article.CollectFragment
import com.selnelio.fragment.article.RelatedFragment
import com.elvador.sequence.fragment.main.BaseFragment

class WorksActivity : BaseActivity() {

    private lateinit var binding: ActivityWorksBinding

    private val fragments: MutableList<BaseFragment> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_works)
        setupPager()
    }

    private fun setupPager() {
        // Tab order follows insertion order, so the collect fragment comes first and the related
        // fragment second.
        fragments.add(CollectFragment.create(user.uid).setTitle("收藏作品"))
        fragments.add(RelatedFragment.create(user.uid).setTitle("相关作品"))
        attachPager(binding.pager)
        val tabLayout = binding.tabLayout
        tabLayout.setupWithViewPager(binding.pager)
        // The adapter is built from the same list, so adding a fragment above adds a page.
        binding.pager.adapter = createPagerAdapter(fragments)
    }
}
