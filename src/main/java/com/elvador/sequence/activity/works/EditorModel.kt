/*
 * Holds the observable text fields of an editor screen and attaches live character counters to
 * edit fields.
 */
package com.elvador.sequence.activity.works

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.graphics.Color
import android.widget.EditText
import android.widget.TextView

class EditorModel {

    val contentVisible = ObservableBoolean(true)
    val sketch: ObservableField<String> = ObservableField()
    val webAddress: ObservableField<String> = ObservableField()
    val title: ObservableField<String> = ObservableField()
    val subtitle: ObservableField<String> = ObservableField()
    val remark: ObservableField<String> = ObservableField()
    val content: ObservableField<String> = ObservableField()

    /**
     * Each text change shows the length, or length/max, and colors it green once length reaches
     * min: 5 characters with min 2 and max 10 show 5/10 in green.
     */
    fun bindCounter(editText: EditText, textView: TextView, min: Int, max: Int): String {
        val counterWatcher = com.pawegio.kandroid.KTextWatcher()
        counterWatcher.onTextChanged { s, start, before, count ->
            val length = s!!.length
            // A max of -1 shows only the length.
            if (max == -1) {
                textView.text = "$length"
            } else {
                textView.text = "$length/$max"
            }
            textView.setTextColor(if (length >= min) Color.GREEN else Color.RED)
        }
        editText.addTextChangedListener(counterWatcher)
        return ""
    }
}
