/*
 * A single shared instance tracks the activities in the current works session, the chapter list
 * being read, and a one-second tick on the main thread. Listeners added to it run every second,
 * starting when the first one is added.
 */
package com.elvador.sequence.model

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.elvador.sequence.activity.works.CatalogModel
import java.util.concurrent.CopyOnWriteArrayList

/**
 *@description: 作品会话管理(会话内的activity与每秒计时)
 */
class SessionManager private constructor() {

    private val activities = mutableListOf<Activity>()
    private val listeners = CopyOnWriteArrayList<Runnable>()
    private val handler = Handler(Looper.getMainLooper())
    private val ticker: Runnable = Runnable {
        // Runs every listener, then schedules itself again 1000 ms later.
        listeners.forEach { it.run() }
        handler.postDelayed(ticker, 1000)
    }

    /* 当前作品的章节列表 */
    var works: ArrayList<CatalogModel>? = null

    fun registerActivity(activity: Activity) {
        activities += activity
    }

    fun isActive(): Boolean {
        // Finishing activities are dropped first, so a session whose screens are all finishing
        // counts as inactive.
        activities.removeAll { it.isFinishing }
        return activities.isNotEmpty()
    }

    fun finishAll() {
        activities.filterNot { it.isFinishing }.forEach { it.finish() }
        activities.clear()
    }

    /* 每秒执行一次 */
    fun addListener(listener: Runnable) {
        listeners += listener
        // Only the first listener starts the ticker; later listeners join the loop that is already
        // running.
        if (listeners.size == 1) handler.post(ticker)
    }

    infix fun getWork(index: Int): CatalogModel? = works?.getOrNull(index)

    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        // For example, 3,725,000 ms is 3725 s, which is shown as 01:02:05.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    companion object {
        val instance = SessionManager()
    }
}
