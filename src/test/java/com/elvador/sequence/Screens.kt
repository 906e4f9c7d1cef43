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

/** Drags a finger up the middle of the view, from two thirds of its height to one third, as one scrolls a list on. */
fun View.swipeUp() {
    idle()
    val ys = listOf(height * 2 / 3f, height / 2f, height / 3f, height / 3f)
    val actions = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
    ys.forEachIndexed { i, y -> dispatchTouchEvent(MotionEvent.obtain(0, 20L * i, actions[i], width / 2f, y, 0)) }
    idle()
}

fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

fun dialog(title: String): Dialog =
        waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && title in it.window!!.decorView.texts() } }

fun Dialog.press(button: String) {
    window!!.decorView.find(button)!!.performClick()
    idle()
}
