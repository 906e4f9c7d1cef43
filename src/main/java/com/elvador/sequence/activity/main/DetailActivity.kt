/*
 * Shows one help entry, chosen by the index extra, as a title and detail text on a toolbar screen
 * bound to a view model.
 */
package com.elvador.sequence.activity.main

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.elvador.sequence.R
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.ActivityDetailBinding
import com.jude.swipbackhelper.SwipeBackHelper

/**
 * 帮助页详情
 */
class DetailActivity : BaseActivity() {
    private val viewModel = LoginFormState()
    /**
     * Read on first use. Without the extra it is 0, and an index past the end of either help array
     * throws.
     */
    private val index by lazy { intent.getIntExtra("index", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("first", false)) {
            SwipeBackHelper.getCurrentPage(this).setSwipeEdge(0)
        }
        val binding: ActivityDetailBinding = DataBindingUtil.setContentView(this, R.layout.activity_detail)
        binding.setViewModel(viewModel)
        viewModel.toolbarTitle.set("帮助说明")
        // help_title and help_detail are indexed together, so their entries must stay in the same
        // order.
        viewModel.title.set(resources.getStringArray(R.array.help_title)[index])
        viewModel.subtitle.set(resources.getStringArray(R.array.help_detail)[index])
        setToolbar(binding.toolbar, viewModel.toolbarTitle.get())
    }
}
