/*
 * Carries one related work's ids and observable fields, filled from the list response and read
 * back when its catalog is opened.
 */
package com.selnelio.fragment.article

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt

data class RelatedModel(val uid: Int, val wid: Int) {

    val collect = ObservableInt()
    val creation = ObservableInt()

    val serialize = ObservableBoolean()

    val title = ObservableField<String>()
    val type = ObservableField<String>()
    val sketch = ObservableField<String>()
    val author = ObservableField<String>()
}
