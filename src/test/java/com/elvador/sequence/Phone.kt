package com.elvador.sequence

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.view.ScrollingView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.Instant
import kotlin.system.exitProcess

/**
 * The start command (see README): starts the stand-in servers, creates MainApplication from the
 * manifest under Robolectric, launches the launcher activity and then takes a user's actions, one
 * per line on standard input, doing the phone's part (starting and finishing activities, time,
 * the gallery) and no more. After each action it prints the activity on top and the texts it shows.
 *
 *   tap ID|TEXT      click the view with that id name, or the (clickable parent of the) text; a list row is chosen
 *   type ID|HINT TEXT  put TEXT into the field with that id name or hint
 *   enter ID|HINT    press the keyboard's action key (search, done) in that field
 *   choose ITEM      set the first spinner that lists ITEM, and does not show it yet, to it
 *   back [N]         press Back (on the top dialog, if one shows), N times in quick succession
 *   menu ID          pick the options-menu item with that id name or number ("home" is Up)
 *   scroll [DIR]     drag a finger over the first list or page that can move that way (down, up,
 *                    left or right; down by default) by two thirds of its size; past an end it
 *                    drags the list that is there, which pulls a list at its top down to refresh
 *   wait SECONDS     let time pass; past ten seconds the clock is moved on at once
 *   reopen           close the app and start it again from the launcher, its files and preferences kept
 *   pick FILE        answer the pending gallery request with that image file
 *   shot FILE.png    save a screenshot of the screen on top
 */
fun main() {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore().run(Phone::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * The gallery's picture is read as a phone reads it, through the content resolver: Robolectric's own
 * shadow of MediaStore.Images.Media hands back a blank bitmap. Named in robolectric.properties.
 */
@Implements(MediaStore.Images.Media::class)
class Gallery

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app's and its backend's System.currentTimeMillis then read Robolectric's clock, which `wait` moves on (the ad SDK keeps the wall clock).
@Config(instrumentedPackages = ["com.elvador.sequence.", "com.elvador.stub.", "com.selnelio.", "com.taobao.sophix."])
class Phone {
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private var lastToast: CharSequence? = null
    private val app get() = RuntimeEnvironment.getApplication()
    private val top get() = stack.last().get()

    companion object {
        /** Before the app is created, so that its ad SDK fetches its configs from a running ad server. */
        @JvmStatic
        @BeforeClass
        fun servers() {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli() - SystemClock.uptimeMillis()))
            StandIns.start()
        }
    }

    @Test
    fun run() {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        settle(1500)
        show()
        while (true) {
            val line = readLine() ?: break
            if (line.isBlank()) continue
            println("> $line")
            try {
                act(line.trim())
            } catch (e: Exception) {
                println("! ${e.message}")
            }
            show()
        }
    }

    private fun act(line: String) {
        val (verb, rest) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (verb) {
            "tap" -> click(find(rest) ?: error("nothing to tap: $rest"))
            "type" -> {
                val (id, text) = rest.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                (find(id) as? EditText ?: error("no field $id")).setText(text)
            }
            "enter" -> (find(rest) as? EditText ?: error("no field $rest")).let { it.onEditorAction(it.imeOptions and EditorInfo.IME_MASK_ACTION) }
            "choose" -> (window().views().filterIsInstance<Spinner>().firstNotNullOfOrNull { spinner ->
                (0 until spinner.count).firstOrNull { spinner.getItemAtPosition(it).toString() == rest && it != spinner.selectedItemPosition }
                        ?.let { spinner.setSelection(it) } } ?: error("no spinner to set to $rest"))
            "back" -> repeat(rest.toIntOrNull() ?: 1) {
                dialogs().firstOrNull()?.onBackPressed() ?: listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
                        .forEach { top.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
                shadowOf(Looper.getMainLooper()).idle()
            }
            "menu" -> toolbarUp().takeIf { rest == "home" }?.let { click(it) } ?: shadowOf(top).clickMenuItem(when (rest) {
                "home" -> android.R.id.home
                else -> rest.toIntOrNull() ?: app.resources.getIdentifier(rest, "id", app.packageName)
            })
            "wait" -> {
                val millis = (rest.toDouble() * 1000).toLong()
                if (millis <= 10_000) return settle(millis)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 1500))
            }
            "scroll" -> {
                val (dx, dy) = when (rest) { "", "down" -> 0 to 1; "up" -> 0 to -1; "left" -> -1 to 0; "right" -> 1 to 0; else -> error("no direction $rest") }
                val can = { view: View, way: Int -> if (dx != 0) view.canScrollHorizontally(way * dx) else view.canScrollVertically(way * dy) }
                // on screen (not a pager's other page), and no long title, which scrolls too
                val views = window().views().filter { it.isShown && it.getGlobalVisibleRect(Rect()) && it !is TextView }
                val view = views.firstOrNull { can(it, 1) }
                        ?: views.firstOrNull { can(it, -1) || it is ScrollingView || it is AbsListView || it is ScrollView } ?: error("nothing scrolls")
                view.drag(-dx * view.width * 2 / 3, -dy * view.height * 2 / 3)
            }
            "reopen" -> {
                stack.lastOrNull()?.pause()?.stop()
                stack.onEach { it.destroy() }.clear()
                launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            }
            "pick" -> {
                val request = shadowOf(top).nextStartedActivityForResult ?: error("nothing asks for a picture")
                shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK,
                        Intent().setData(Uri.fromFile(File(rest).absoluteFile)))
            }
            "shot" -> {
                val root = window()
                val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.jumpDrawablesToCurrentState() // state changes animate only while drawn; a phone's have ended
                root.draw(Canvas(bitmap))
                File(rest).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("saved $rest")
            }
            else -> error("unknown action $verb")
        }
        settle(1500)
    }

    /** Runs the main thread in step with the clock, and starts services and starts and finishes activities as they ask. */
    @Suppress("UNCHECKED_CAST")
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            while (true) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                if (intent.component?.packageName == app.packageName) launch(intent)
                else println("(asks the phone for ${intent.action} ${intent.data ?: ""})")
            }
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
            }
            stack.filter { it.get().isFinishing }.forEach { finished ->
                val wasTop = finished === stack.last()
                stack.remove(finished)
                finished.pause().stop().destroy()
                if (wasTop && stack.isNotEmpty()) stack.last().restart().resume()
            }
        } while (System.currentTimeMillis() < end && stack.isNotEmpty())
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        stack.lastOrNull()?.pause()?.stop()
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    /** The dialogs that the screen on top shows, the top one first. */
    private fun dialogs(): List<Dialog> = if (stack.isEmpty()) emptyList() else ShadowDialog.getShownDialogs().filter { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === top }
    }.reversed().distinct()

    private fun window(): View = dialogs().firstOrNull()?.window?.decorView ?: top.window.decorView

    private fun find(key: String): View? = (dialogs().map { it.window!!.decorView }.ifEmpty { listOf(top.window.decorView) })
            .firstNotNullOfOrNull { find(key, it) }

    private fun find(key: String, root: View): View? {
        if (root.visibility != View.VISIBLE) return null
        val name = idName(root)
        if (name == key || (root is TextView && (root.text.toString() == key || root.hint?.toString() == key))) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(key, root.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * A clickable view (or its clickable parent) is clicked, a row of a ListView is chosen as its
     * item click; anything else, a RecyclerView's row say (clickable or not), is touched.
     */
    private fun click(view: View) {
        var target: View? = view
        while (target != null && !target.isClickable && target.parent !is AbsListView && target.parent !is RecyclerView) target = target.parent as? View
        (target?.parent as? AbsListView)?.takeIf { !target.isClickable }?.let { list ->
            val position = list.getPositionForView(target)
            return list.performItemClick(target, position, list.getItemIdAtPosition(position)).let { }
        }
        if (target != null && target.parent !is RecyclerView) return target.performClick().let { }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)
        window().dispatchTouchEvent(down)
        window().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun toolbarUp(root: View = window()): View? = when (root) {
        is Toolbar -> (0 until root.childCount).map { root.getChildAt(it) }.firstOrNull { it is ImageButton }
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { toolbarUp(root.getChildAt(it)) }
        else -> null
    }

    private fun show() {
        if (stack.isEmpty()) println("== (the app has closed)")
        else {
            println("== ${top.javaClass.simpleName}")
            texts(top.window.decorView)
        }
        dialogs().forEach {
            println("-- dialog")
            texts(it.window!!.decorView)
        }
        ShadowToast.getTextOfLatestToast()?.takeIf { it != lastToast }?.let {
            lastToast = it
            println("-- toast: $it")
        }
    }

    private fun idName(view: View): String? = if (view.id == View.NO_ID || view.id ushr 24 == 0) null
            else runCatching { app.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun texts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || view is EditText)) {
            val id = idName(view)?.let { "[$it] " } ?: ""
            println(if (view is EditText) "  $id«${view.text}» (${view.hint ?: ""})" else "  $id${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
