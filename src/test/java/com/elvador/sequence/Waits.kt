package com.elvador.sequence

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.elvador.sequence.activity.main.LoginViewModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Timer

/** Runs the main looper until [what] gives a value; the server's answers arrive on other threads. */
fun <T> waitFor(what: () -> T?): T {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        what()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

/** The next activity the app starts. */
fun started(): Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

/** Stops the code countdown of a screen that sends codes: it ticks on a real-time timer for 60 s and would reach the next tests. */
fun Activity.stopCountdown() {
    val model = javaClass.getDeclaredField("viewModel").apply { isAccessible = true }.get(this)
    (LoginViewModel::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(model) as Timer).cancel()
}
