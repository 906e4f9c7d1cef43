/*
 * Holds observable state for one item identified by uid and cid. The observables are declared in
 * the body, not the constructor, so data-class equality and hashing compare only the two ids.
 */
package com.elvador.sequence.activity.period

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt

data class ReleaseModel(val uid: Int, val cid: Int) {
    val total = ObservableInt()

    val score = ObservableInt()

    val selected = ObservableBoolean()

    val label = ObservableField<String>()

    val hint = ObservableField<String>()
}
