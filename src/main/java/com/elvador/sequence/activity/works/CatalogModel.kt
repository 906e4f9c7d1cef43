package com.elvador.sequence.activity.works

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt

/**
 * Only uid and cid take part in equality and hashCode; the observable fields are left out.
 */
data class CatalogModel(val uid: Int, val cid: Int) {
    val selectedIndex = ObservableInt()
    val selected = ObservableBoolean()
    val titleText: ObservableField<String> = ObservableField()
    val contentText: ObservableField<String> = ObservableField()
    val footerText: ObservableField<String> = ObservableField()
}
