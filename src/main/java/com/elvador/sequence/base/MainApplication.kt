/*
 * Application entry that initializes the OkGo network library and keeps static shared state: a
 * lazily built User, the activity list and the current activity. fixExit warns the user with a
 * toast and then closes everything through finishAll.
 */
package com.elvador.sequence.base

import android.annotation.SuppressLint
import android.widget.Toast
import com.elvador.ad.BaseApplication
import com.elvador.sequence.model.SessionManager

class MainApplication : BaseApplication() {

    override fun fixExit() {
        currentActivity?.let {
            Toast.makeText(it, "当前应用需要重新启动!!!", Toast.LENGTH_SHORT).show()
        }
        finishAll()
    }

    override fun onCreate() {
        super.onCreate()
        //初始化网络请求库
        com.lzy.okgo.OkGo.getInstance().init(this)
    }

    override fun getVersion(): String {
        // This is the only assignment of instance here. User reads MainApplication.instance while
        // it is being built, so the lazy user must not be touched before this runs.
        instance = this
        return "0.0.3"
    }

    companion object {

        private val userLazy = lazy { User() }

        /**
         * 当前用户信息
         */
        val user: User by userLazy

        /**
         * 所有已创建立的Activity
         */
        val activities = mutableListOf<BaseActivity>()

        /**
         * 当前activity
         */
        @SuppressLint("StaticFieldLeak")
        var currentActivity: BaseActivity? = null

        /**
         * 获取实例
         */
        lateinit var instance: MainApplication

        /**
         * 结束所有activity
         */
        fun finishAll() {
            SessionManager.instance.finishAll()
            // Activities that are already finishing are skipped, and the zero transition turns off
            // the exit animation.
            activities.filterNot { it.isFinishing }.forEach {
                it.finish()
                it.overridePendingTransition(0, 0)
            }
        }
    }
}
