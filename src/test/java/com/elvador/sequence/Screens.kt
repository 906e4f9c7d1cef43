package com.elvador.sequence

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// What a person sees and taps on a screen, for the screen tests.

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun View.views(): List<View> =
        if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).views() } else listOf(this)

fun View.texts() = views().filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

/** The shown view with that id name, text or hint. */
fun View.find(key: String): View? = views().firstOrNull {
    it.isShown && ((it.id ushr 24 == 0x7f && RuntimeEnvironment.getApplication().resources.getResourceEntryName(it.id) == key)
            || (it is TextView && (it.text.toString() == key || it.hint?.toString() == key)))
}

/** Drags a finger from the middle of the view by (dx, dy), through its window, in the steps and at the pace of a hand. */
fun View.drag(dx: Int, dy: Int) {
    idle()
    val at = IntArray(2).also { getLocationInWindow(it) }
    val x = at[0] + width / 2f - dx / 2f
    val y = at[1] + height / 2f - dy / 2f
    val down = SystemClock.uptimeMillis()
    for (step in 0..6) {
        val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 6 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        val done = step.coerceAtMost(5) / 5f
        rootView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * done, y + dy * done, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    idle()
}

/** A finger drawn down the view: a collapsed app bar above it opens. */
fun View.pull() = drag(0, height / 2)

/** A finger drawn up the view, as one scrolls a list on. */
fun View.swipeUp() = drag(0, -height / 3)

fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

fun dialog(title: String): Dialog =
        waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && title in it.window!!.decorView.texts() } }

fun Dialog.press(button: String) {
    window!!.decorView.find(button)!!.performClick()
    idle()
}
