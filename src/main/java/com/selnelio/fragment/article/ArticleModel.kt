/*
 * Holds one article's two ids plus observable counts, a serialization flag and text fields, so
 * bound views refresh whenever a value is set.
 */
package com.selnelio.fragment.article

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt

data class ArticleModel(val uid: Int, val wid: Int) {
    val serialize = ObservableBoolean()

    val collect = ObservableInt()
    val creation = ObservableInt()
    val title = ObservableField<String>()
    val type = ObservableField<String>()
    val sketch = ObservableField<String>()
    val author = ObservableField<String>()

}
