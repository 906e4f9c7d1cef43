/*
 * Holds one catalog entry for data binding, with two fixed integer ids from the constructor and
 * observable number, selection flag and text fields.
 */
package com.elvador.sequence.activity.works

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt

data class CatalogModel(val uid: Int, val cid: Int) {
    val number = ObservableInt()
    val selected = ObservableBoolean()
    val writer: ObservableField<String> = ObservableField()
    val subtitle: ObservableField<String> = ObservableField()
    val description: ObservableField<String> = ObservableField()
}
