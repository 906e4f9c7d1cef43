package com.elvador.sequence

import android.app.Dialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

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

/** Drags a finger along the middle of the view, between these fractions of its height. */
fun View.drag(from: Float, to: Float) {
    idle()
    for (step in 0..5) {
        val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 5 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        dispatchTouchEvent(MotionEvent.obtain(0, step * 20L, action, width / 2f, height * (from + (to - from) * step.coerceAtMost(4) / 4), 0))
    }
    idle()
}

/** A finger drawn down the view: a collapsed app bar above it opens. */
fun View.pull() = drag(0.4f, 0.9f)

/** A finger drawn up the view, as one scrolls a list on. */
fun View.swipeUp() = drag(2 / 3f, 1 / 3f)

fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

fun dialog(title: String): Dialog =
        waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && title in it.window!!.decorView.texts() } }

fun Dialog.press(button: String) {
    window!!.decorView.find(button)!!.performClick()
    idle()
}
