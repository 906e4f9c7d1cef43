/*
 * A base activity that reports resume and pause to analytics. It also gives empty default handlers
 * for clicks, long clicks and ViewPager page changes, so subclasses override only the callbacks
 * they use.
 */
package com.elvador.ad

import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View

open class BaseInitActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener {

    override fun onResume() {
        super.onResume()
        com.umeng.analytics.MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        com.umeng.analytics.MobclickAgent.onPause(this)
    }

    override fun onClick(v: View) {

    }

    override fun onLongClick(v: View): Boolean {
        // Returning false leaves the long click unconsumed, so a normal click can still follow it.
        return false
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
