/*
 * Shows a full-screen splash image and sends version 3 to the version endpoint, and the callback
 * records when that request started. On success, the update dialog is shown with routeAfterSplash
 * as its trailing lambda; on error, routeAfterSplash runs directly. Routing sends a first launch
 * to HelpActivity and a stored login to refreshToken. Everyone else goes to LoginActivity no
 * earlier than 2 seconds after the request started.
 */
package com.elvador.sequence.activity.main

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.elvador.sequence.R
import com.elvador.sequence.activity.user.HelpActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.util.PreferenceDelegate
import com.elvador.sequence.util.VersionUpdater
import com.pawegio.kandroid.runDelayed
import com.pawegio.kandroid.startActivity
import org.json.JSONObject

class StartActivity : BaseActivity() {
    /**
     * isFirst is read and written through the preference key first, defaulting to true; spLogin is
     * only read, defaulting to false.
     */
    private var isFirst by PreferenceDelegate(this, "first", true)
    private val spLogin by PreferenceDelegate(MainApplication.instance, "spLogin", false)
    /**
     * Set in VersionCheckCallback.onStart; both routing delays are measured from it.
     */
    private var startTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loadView = ImageView(this)
        loadView.scaleType = ImageView.ScaleType.FIT_XY
        loadView.setBackgroundResource(R.mipmap.ico_start)
        setContentView(loadView)

        checkVersion()


    }

    private fun checkVersion() {
        com.lzy.okgo.OkGo.get<JSONObject>(ApiUrls.versionUrl)
                .params("version", 3)
                .execute(VersionCheckCallback())

    }

    private fun routeAfterSplash() {
        if (isFirst) {
            // Cleared before leaving, so the help screen appears on the first launch only.
            isFirst = false
            startActivity(Intent(this, HelpActivity::class.java).putExtra("first", true))
            finish()
        } else if (spLogin) {
            // Remaining splash time: 500 ms elapsed gives 1500, while 2500 ms elapsed, or a
            // negative difference, gives 0.
            refreshToken(true, if (System.currentTimeMillis() - startTime !in 0..2000) 0 else 2000 - (System.currentTimeMillis() - startTime))
        } else {
            // 启动页至少显示2秒
            val waitMs = 2000 - (System.currentTimeMillis() - startTime)
            if (waitMs > 0) {
                runDelayed(waitMs) {
                    startActivity<LoginActivity>()
                    finish()
                }
            } else {
                startActivity<LoginActivity>()
                finish()
            }
        }
    }

    inner class VersionCheckCallback : NetCallback() {
        override fun onStart(request: Request<JSONObject, out Request<Any, Request<*, *>>>) {
            startTime = System.currentTimeMillis()
            super.onStart(request)
        }

        override fun handleJson(response: Response<JSONObject>, resp: JSONObject) {
            // 最低支持版本高于当前版本时强制更新
            val outdated = resp.optInt("last_version") > 3
            VersionUpdater.showUpdateDialog(this@StartActivity,
                    resp.optInt("new_version"),
                    resp.optString("version_name"),
                    ApiUrls.host("http://203.0.113.1:8080") + resp.optString("update_file"),
                    resp.optString("update_content"),
                    resp.optBoolean("force") || outdated
            ) { routeAfterSplash() }
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            super.onError(response, error)
            // Routing still runs on error, so a failed version check does not leave the app stuck
            // on the splash.
            routeAfterSplash()
        }
    }
}
