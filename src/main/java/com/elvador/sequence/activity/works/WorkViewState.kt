/*
 * Groups observable fields that a bound layout can read: a flag for whether a next item exists,
 * plus title, subtitle, hint and content text.
 */
package com.elvador.sequence.activity.works

import android.databinding.ObservableBoolean
import android.databinding.ObservableField

class WorkViewState {
    val hasNext = ObservableBoolean()
    val title = ObservableField<String>()
    val subtitle = ObservableField<String>()
    val hint = ObservableField<String>()
    val content = ObservableField<String>()
}
