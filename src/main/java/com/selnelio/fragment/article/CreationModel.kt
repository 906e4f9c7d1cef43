/*
 * Pairs two ids with an observable count that starts at zero.
 */
package com.selnelio.fragment.article

import android.databinding.ObservableInt

data class CreationModel(val uid: Int, val cid: Int) {
    val count = ObservableInt(0)
}
