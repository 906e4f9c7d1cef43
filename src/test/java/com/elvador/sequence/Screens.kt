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

/** A finger drawn down the middle of the view by half its height: a collapsed app bar above it opens. */
fun View.pull() = (0..10).forEach { step ->
    val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
    dispatchTouchEvent(MotionEvent.obtain(0, step * 20L, action, width / 2f, height * (0.4f + step / 20f), 0))
}

fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

fun dialog(title: String): Dialog =
        waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && title in it.window!!.decorView.texts() } }

fun Dialog.press(button: String) {
    window!!.decorView.find(button)!!.performClick()
    idle()
}
