/*
 * Common base for the app's screens. It adds each activity to MainApplication's list and
 * current-activity slot, and it passes the create, post-create and destroy callbacks to the
 * swipe-back helper. It also supplies the loading dialog that BaseNetActivity's network callbacks
 * show and hide. On top of that it offers toolbar setup, a pager adapter built from fragments and
 * a login gate. refreshToken renews the session from the stored token and can then open the main
 * or login screen after a delay.
 */
package com.elvador.sequence.base

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.elvador.sequence.activity.main.LoginActivity
import com.elvador.sequence.activity.main.MainActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.fragment.main.BaseFragment
import com.jude.swipbackhelper.SwipeBackHelper
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.pawegio.kandroid.runDelayed
import com.pawegio.kandroid.startActivity
import org.json.JSONObject

@SuppressLint("Registered")
/**
 * 所有界面的基类
 */
open class BaseActivity : BaseNetActivity() {

    /**
     * 当前用户信息
     */
    val user: User
        get() = MainApplication.user

    /**
     * 菜单点击监听(由fragment设置)
     */
    var menuItemListener: ((MenuItem) -> Unit)? = null

    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private var loadingDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainApplication.activities += this
        SwipeBackHelper.onCreate(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        SwipeBackHelper.onPostCreate(this)
    }

    override fun onResume() {
        super.onResume()
        MainApplication.currentActivity = this
    }

    override fun onDestroy() {
        // Dismissed before the activity is torn down, so no dialog window outlives it.
        hideLoading()
        super.onDestroy()
        SwipeBackHelper.onDestroy(this)
        MainApplication.activities -= this
        // Clears the slot only if another activity has not already taken it in its own onResume.
        if (MainApplication.currentActivity === this) MainApplication.currentActivity = null
    }

    override fun showLoading() {
        if (loadingDialog == null) loadingDialog = ProgressDialog(this).apply {
            setMessage("加载中...")
            setCancelable(false)
        }
        // A finishing activity cannot host a new dialog window, so showing is skipped in that
        // case.
        if (!isFinishing) loadingDialog!!.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * 设置工具栏，返回键结束当前界面
     */
    fun setToolbar(toolbar: Toolbar, title: String?) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        setBackEnabled(true)
        // The up arrow finishes the screen directly instead of going through the options menu.
        toolbar.setNavigationOnClickListener { finish() }
    }

    fun setBackEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    fun attachPager(pager: ViewPager) {
        // This activity itself is registered as the pager's page change listener.
        pager.addOnPageChangeListener(this)
    }

    /**
     * 以fragment标题为页标题的适配器
     */
    fun createPagerAdapter(fragments: List<BaseFragment>): PagerAdapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment = fragments[position]

                override fun getCount() = fragments.size

                // Tab titles come from each fragment's title, set through setTitle.
                override fun getPageTitle(position: Int) = fragments[position].title
            }

    /**
     * 已登录时打开界面，否则进入登录
     */
    fun skipLogin(intent: Intent) {
        // Without a token, the given intent is dropped and the login screen opens instead.
        if (user.token.isNullOrEmpty()) startActivity<LoginActivity>()
        else startActivity(intent)
    }

    /**
     * 用保存的token刷新登录信息
     * @param jump 刷新后进入主界面(失败进入登录)
     * @param delayMs 跳转前的延时
     */
    fun refreshToken(jump: Boolean, delayMs: Long) {
        val request = OkGo.post<JSONObject>(ApiUrls.refreshUrl)
        // The sign is computed from the request's parameters before sign itself is added, so it
        // never covers itself. The header carries the saved token from spToken.
        request.headers("token", user.spToken)
                .params("sign", getRequestSign(request.params))
                .execute(object : NetCallback(showLoading = false) {
                    override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
                        // A reply counts as success only if it carries a non-empty token;
                        // otherwise the user fields keep their old values.
                        val ok = json.optString("token").isNotEmpty()
                        if (ok) user.run {
                            loggedInObservable.set(true)
                            uid = json.optInt("uid")
                            buyCount = json.optInt("buy")
                            token = json.optString("token")
                            chance.set(json.optInt("chance"))
                            points.set(json.optDouble("integral"))
                            name.set(json.optString("nick"))
                            // The avatar address is the result of ApiUrls.host followed by the
                            // relative face path from the reply.
                            avatar.set(ApiUrls.host("http://203.0.113.1:8080") + json.optString("face"))
                        }
                        route(ok)
                    }

                    override fun onError(response: Response<JSONObject>, error: Throwable) {
                        route(false)
                    }

                    private fun route(ok: Boolean) {
                        // Without jump, both success and failure end here. With jump, after
                        // delayMs the main or login screen opens and this screen finishes.
                        if (jump) runDelayed(delayMs) {
                            if (ok) startActivity<MainActivity>() else startActivity<LoginActivity>()
                            finish()
                        }
                    }
                })
    }
}
