package com.elvador.sequence

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
