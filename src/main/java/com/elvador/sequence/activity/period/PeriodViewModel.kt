/*
 * Holds observable rating, reward and content values that data-binding layouts can read and react
 * to when they change.
 */
package com.elvador.sequence.activity.period

import android.databinding.ObservableDouble
import android.databinding.ObservableField
import android.databinding.ObservableInt

class PeriodViewModel {
    val rating = ObservableInt()

    val reward = ObservableDouble()

    private val title = ObservableField<String>()

    val content = ObservableField<String>()
}
