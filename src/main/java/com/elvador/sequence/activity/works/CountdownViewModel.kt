/*
 * Holds observable fields for data binding and runs a countdown that rewrites submitLabel once a
 * second. startCountdown creates a Timer and schedules an inner CountdownTask on it. On each tick
 * the task formats its remaining milliseconds through formatDuration, which overwrites the hours,
 * minutes and seconds fields that every task shares, and then subtracts 1000. When the time
 * reaches zero the task posts its finish callback to the UI thread, and that callback cancels the
 * timer before calling onComplete. bindMaxLength is separate from the countdown: it attaches a
 * watcher that shows a live character count.
 */
package com.elvador.sequence.activity.works

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.graphics.Color
import android.widget.EditText
import android.widget.TextView
import com.pawegio.kandroid.KTextWatcher
import com.pawegio.kandroid.runOnUiThread
import java.util.Timer
import java.util.TimerTask

/**
 *@description: DataBinding控制
 */
class CountdownViewModel {
    val finalChapterLocked = ObservableBoolean()
    val visible = ObservableBoolean(true)
    val finalChapter = ObservableBoolean()
    val finalChapterShown = ObservableBoolean()
    val webAddress = ObservableField<String>()
    val subtitle = ObservableField<String>()
    val sketch = ObservableField<String>()
    val content = ObservableField<String>()
    val submitLabel = ObservableField<String>()

    // 计算输入框字数
    fun bindMaxLength(editText: EditText, textView: TextView, min: Int, max: Any): String {
        val watcher = KTextWatcher()
        watcher.onTextChanged { s, _, _, _ ->
            val length = s?.length!!
            // A max of -1 shows only the count, so 5 characters show "5". Any other max shows a
            // fraction, so 5 characters with max 200 show "5/200".
            if (max == -1) textView.text = "$length"
            else textView.text = "$length/$max"
            textView.setTextColor(if (length >= min) Color.GREEN else Color.RED)
        }
        editText.addTextChangedListener(watcher)
        // The result is always an empty string; adding the watcher is the only effect.
        return ""
    }

    private var hours:Long = 0
    private var minutes:Long = 0
    private var seconds:Long = 0

    private fun formatDuration(millis: Long):String {
        // Each unit is taken modulo 60. For example, 3,723,000 ms gives 1, 2 and 3, which displays
        // as "01 : 02 : 03".
        hours = millis / 60 / 60 /1000 % 60
        minutes = millis / 60 /1000 % 60
        seconds = millis /1000%60
        return String.format("%02d", hours) + " : " + String.format("%02d", minutes) + " : " + String.format("%02d", seconds)
    }

    inner class CountdownTask(
        private var millis: Long,
        private val onFinish: () -> Unit
    ) : TimerTask() {
        private var count = true

        override fun run() {
            if (count){
                // 更新计时显示
                submitLabel.set("提交(${formatDuration(millis)})")
                // The label is set before the check, so zero is displayed once. With 2000 ms the
                // ticks show 00:00:02, 00:00:01 and 00:00:00, and finish runs on the third tick.
                if (millis > 0){
                    millis -= 1000
                }else {
                    // With count cleared, any tick that fires before the cancel takes effect does
                    // nothing, so finish runs once.
                    count = false
                    runOnUiThread { onFinish() }
                }
            }
        }
    }

    fun startCountdown(millis: Long, onComplete: () -> Unit){   // 提交倒计时，结束后回调
        // Each call creates its own Timer, cancelled once the countdown ends.
        val timer = Timer()
        // The zero delay makes the first tick, and the first label update, happen at once.
        timer.schedule(CountdownTask(millis) { timer.cancel(); onComplete() }, 0, 1000)
    }
}
