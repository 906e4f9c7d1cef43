/*
 * Hosts a two-page pager, with IndexFragment at position 0 and CentreFragment at 1, and passes
 * each click to both fragments in that order. It writes the selected page index into the binding.
 * Exiting takes two back presses within one second and clears the cache directory.
 */
package com.elvador.sequence.activity.main

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.elvador.sequence.R
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.MainActivityBinding
import com.selnelio.fragment.article.IndexFragment
import com.elvador.sequence.fragment.centre.CentreFragment
import com.elvador.sequence.fragment.main.BaseFragment
import com.elvador.sequence.model.SessionManager
import com.elvador.sequence.util.clearDirectory
import com.pawegio.kandroid.runDelayed
import com.pawegio.kandroid.toast

class MainActivity : BaseActivity() {
    private val fragments: MutableList<BaseFragment> = mutableListOf()
    private var backPressed = false

    private lateinit var binding: MainActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        initPager()
    }

    override fun onResume() {
        super.onResume()
        // Runs every time this screen returns to the foreground, not only on first start.
        SessionManager.instance.finishAll()
    }

    private fun initPager() {
        fragments += IndexFragment()

        fragments += CentreFragment()


        // The list must be filled before the adapter is built from it.
        binding.pager.adapter = createPagerAdapter(fragments)
        binding.pager.addOnPageChangeListener(this)
    }

    override fun onClick(v: View) {
        for (fragment in fragments) {
            fragment.onClick(v)
        }
    }

    override fun onPageSelected(position: Int) {
        binding.setPosition(position)
    }

    /**
     * Always consumes the back key. A first press at 0 ms toasts and sets backPressed; a second
     * press at 600 ms exits, but one at 1200 ms finds the flag reset and toasts again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressed) {
                cacheDir.clearDirectory()
                finish()
            } else {
                toast("再按一次退出")
                backPressed = true
                runDelayed(1000) { backPressed = false }
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

}
