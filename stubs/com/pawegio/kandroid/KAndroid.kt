// Stand-in for KAndroid (com.pawegio.kandroid): the dialog, toast, activity, thread, text-watcher and search-view helpers this app calls.
package com.pawegio.kandroid

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

fun Context.alert(init: KAlertDialogBuilder.() -> Unit): KAlertDialogBuilder = KAlertDialogBuilder(this).apply(init)

/** Collects the dialog's parts; each show() builds and shows a dialog from the current ones. */
class KAlertDialogBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)
    var dialog: AlertDialog? = null
        private set

    fun title(title: CharSequence) {
        builder.setTitle(title)
    }

    fun message(message: CharSequence) {
        builder.setMessage(message)
    }

    fun cancellable(cancellable: Boolean) {
        builder.setCancelable(cancellable)
    }

    fun customTitle(view: View) {
        builder.setCustomTitle(view)
    }

    fun customView(view: View) {
        builder.setView(view)
    }

    fun positiveButton(text: CharSequence, callback: DialogInterface.() -> Unit) {
        builder.setPositiveButton(text) { d, _ -> d.callback() }
    }

    fun negativeButton(text: CharSequence, callback: DialogInterface.() -> Unit) {
        builder.setNegativeButton(text) { d, _ -> d.callback() }
    }

    fun neutralButton(text: CharSequence, callback: DialogInterface.() -> Unit) {
        builder.setNeutralButton(text) { d, _ -> d.callback() }
    }

    fun show(): KAlertDialogBuilder {
        dialog = builder.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

fun Context.toast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

private val mainHandler = Handler(Looper.getMainLooper())

fun runAsync(action: () -> Unit) = Thread(action).start()

fun runOnUiThread(action: () -> Unit) = mainHandler.post(action)

fun runDelayed(delayMillis: Long, action: () -> Unit) = mainHandler.postDelayed(action, delayMillis)

/** A TextWatcher that hands each text change to the listener set with onTextChanged. */
class KTextWatcher : TextWatcher {
    private var listener: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        this.listener = listener
    }

    // Empty in this stub, and the class gives no way to set a listener for the before and after
    // hooks; KAndroid's watcher also takes listeners for these two, while here only the
    // text-changed hook reaches one.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        listener?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {}
}

fun SearchView.onQuerySubmit(querySubmit: (String) -> Unit) = setOnQueryTextListener(object : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String): Boolean {
        querySubmit(query)
        return true
    }

    override fun onQueryTextChange(newText: String) = false
})
