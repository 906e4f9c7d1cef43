/*
 * Adds a period countdown to the toolbar handling it inherits. The init block registers the
 * instance as a listener with SessionManager at construction. start stores the activity and end
 * time, then calls routeByState. routeByState maps the state string to a target Activity class and
 * prepares the dialog for the end of the period. Each run call recomputes the time left, updates
 * clock, and once time has run out shows the prepared dialog on the UI thread. start must come
 * before run matters, because run reads the activity and dialog that start sets.
 */
package com.elvador.sequence.model

import android.content.Intent
import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt
import android.widget.Toast
import com.elvador.sequence.activity.period.CompareActivity
import com.elvador.sequence.activity.period.CreationActivity
import com.elvador.sequence.activity.period.ReleaseActivity
import com.elvador.sequence.base.BaseActivity
import com.pawegio.kandroid.KAlertDialogBuilder
import com.pawegio.kandroid.alert
import com.pawegio.kandroid.runOnUiThread
import kotlin.properties.Delegates

/**
 *@description: 时期状态控制
 */
class PeriodController : ToolbarHolder(), Runnable {

    private var activity: BaseActivity? = null
    private var endTime = 0L
    /**
     * This becomes true only after a run call that still found time left. A controller started
     * after the period already ended therefore never shows the end dialog, and counting is reset
     * after showing so the dialog appears only once.
     */
    private var counting = false
    private var dialog: KAlertDialogBuilder? = null

    init {
        // Registration happens before start. Any run call before start sees endTime 0, which gives
        // negative millis, but counting is still false, so only the clock is reset.
        SessionManager.instance.addListener(this)
    }

    val progress = ObservableInt()
    val active = ObservableBoolean()
    val clock = ObservableField("00:00:00")

    fun start(
        activity: BaseActivity,
        periodState: String,
        endTime: Long,
        wid: Int,
        uid: Int,
        chapter: Int,
        title: String?,
        onDone: (() -> Unit)? = null
    ){
        this.activity = activity
        this.endTime = endTime
        // endTime must be stored first, because routeByState checks this.endTime to pick its
        // branch.
        routeByState(activity, periodState, wid, uid, chapter, title, onDone)
    }

    override fun run() {
        val millis = endTime - System.currentTimeMillis()
        // For example, if endTime is 90,000 ms later than now, the remaining time goes to
        // SessionManager's formatter and the result goes to clock.
        if (millis > 0) {
            counting = true
            clock.set(SessionManager.instance.formatDuration(millis))
        }else {
            clock.set("00:00:00")
            runOnUiThread {
                // The dialog is shown only if a countdown actually ran and the activity is not
                // closing. An activity in the middle of finishing gets no dialog.
                if (counting && activity != null && dialog != null && !activity!!.isFinishing){
                    dialog!!.show()
                    counting = false
                }
            }
        }
    }

    private fun routeByState (
        activity: BaseActivity,
        periodState: String,
        wid: Int,
        uid: Int,
        chapter: Int,
        title: String?,
        request: (() -> Unit)?
    ){
        // With an unknown state clazz stays unset; finishAll is called and nothing further is
        // prepared, so no Intent uses it.
        var clazz: Class<*> by Delegates.notNull()
        // Each of the three known state strings picks the class that the end dialog's confirm
        // button will open. Any other string finishes everything, shows a toast and returns before
        // any dialog is built.
        when(periodState){
            "创作期" -> clazz = CompareActivity::class.java
            "发布期" -> clazz = CreationActivity::class.java
            "评比期" -> clazz = ReleaseActivity::class.java
            else -> {
                SessionManager.instance.finishAll()
                Toast.makeText(activity, "当前时期状态异常退出", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // A negative end time gets an immediate retry prompt instead of an end dialog. Because
        // this branch stores no dialog, run never shows one. Confirming calls the onDone callback
        // passed to start, and cancelling closes the activity.
        if (endTime < 0){
            activity.alert {
                title("时期状态异常")
                message("当前时期状态异常，是否重新请求数据?")
                cancellable(false)
                positiveButton("确定") {
                    request?.invoke()
                    dismiss()
                }
                negativeButton("取消") {
                    activity.finish()
                    dismiss()
                }
            }.show()
        }else {
            // For this one state the end dialog only offers a return, which closes the activity.
            // The other two states offer to move on to clazz.
            if (periodState == "发布期"){
                dialog = activity.alert {
                    title("${periodState}阶段结束")
                    message("当前作品的${periodState}阶段已结束\n请返回作品目录")
                    cancellable(false)
                    positiveButton("返回") {
                        activity.finish()
                        dismiss()
                    }
                }
            }else {
                dialog = activity.alert {
                    title("${periodState}阶段结束")
                    message("当前作品的${periodState}阶段已结束\n是否进入下一阶段?")
                    cancellable(false)
                    // 根据当前所处阶段直接进入下一阶段
                    positiveButton("确定") {
                        // The next screen receives uid, wid, title and chapter as extras. The
                        // current activity finishes right after launching it.
                        activity.startActivity(
                            Intent(activity, clazz)
                                .putExtra("uid", uid)
                                .putExtra("wid", wid)
                                .putExtra("title", title)
                                .putExtra("chapter", chapter)
                        )
                        activity.finish()
                        dismiss()
                    }
                    negativeButton("取消") {
                        activity.finish()
                        dismiss()
                    }
                }
            }
        }
    }
}
