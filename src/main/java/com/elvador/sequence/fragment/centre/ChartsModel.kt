/*
 * Row model for one ranking entry; as a data class, its equality and hashing use only uid, not the
 * observable fields.
 */
package com.elvador.sequence.fragment.centre

import android.databinding.ObservableField
import android.databinding.ObservableInt

data class ChartsModel(val uid: Int) {
    val rank: ObservableInt = ObservableInt()
    val numerical: ObservableInt = ObservableInt()
    val nick: ObservableField<String> = ObservableField()
    private val nickObservable: ObservableField<String> = ObservableField()
}
