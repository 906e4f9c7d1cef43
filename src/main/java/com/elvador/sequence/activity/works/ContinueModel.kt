/*
 * Drives the period and countdown display of a catalog screen through observable fields. setPeriod
 * stores the period label and end time and picks a tip text. run compares periodEnd with the clock
 * each time it is invoked and writes the remaining time, or on expiry asks the activity to reload
 * data. The button state combines the running flag with the value given to updateEnabled.
 */
package com.elvador.sequence.activity.works

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt
import com.elvador.sequence.model.SessionManager
import com.pawegio.kandroid.alert

data class ContinueModel(val activity: CatalogActivity) : Runnable {

    init {
        // Registers this model with the session manager as soon as it is constructed.
        SessionManager.instance.addListener(this)
    }

    var running: Boolean = false
    var enabled: Boolean = false
        private set

    val chapter = ObservableInt()
    val bannerVisible = ObservableBoolean()
    val buttonEnabled = ObservableBoolean()

    val periodState: ObservableField<String> = ObservableField()
    val hintText: ObservableField<String> = ObservableField()
    val tipText: ObservableField<String> = ObservableField()
    val countdownText: ObservableField<String> = ObservableField()
    var periodEnd = 0L
        private set
    private var ended = true

    fun updateEnabled(enabled: Boolean) {
        // The button is enabled only when running is true and the argument is true.
        this.enabled = running && enabled
        buttonEnabled.set(this.enabled)
    }

    fun setPeriod(periodState: String, end: Long) {
        // A negative end shows a non-cancellable dialog, but execution continues and the negative
        // value is still stored below.
        if (end < 0) {
            activity.alert {
                title("时期状态异常")
                message("当前时期状态异常，是否重新请求数据?")
                cancellable(false)
                positiveButton("确定") {
                    activity.requestData()
                    dismiss()
                }
                negativeButton("取消") {
                    activity.finish()
                    dismiss()
                }
            }.show()
        }
        this.periodState.set(periodState)
        periodEnd = end
        // A state label not listed here leaves tipText unchanged.
        when (periodState) {
            "发布期" -> tipText.set("最新章节续写作品(查看排名)")
            "创作期" -> tipText.set("最新章节续写作品(创作/评分)")
            "评比期" -> tipText.set("最新章节续写作品(评选/打赏)")
            "完结期" -> tipText.set("序章作者完结作品\n(序章作者如未能完成终章，作品将下架板块)")
        }
    }

    override fun run() {
        // For example, periodEnd 90,000 ms ahead gives a positive cycleTime, which is formatted
        // and shown.
        val cycleTime = periodEnd - System.currentTimeMillis()
        if (cycleTime > 0) {
            ended = false
            val surplus = SessionManager.instance.formatDuration(cycleTime)
            countdownText.set(surplus)
        } else if (!ended) {
            ended = true
            activity.requestData()
            countdownText.set("00:00:00")
        }
    }
}
