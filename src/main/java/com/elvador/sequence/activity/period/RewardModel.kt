/*
 * Holds observable reward values for one entry; equality and hashing compare only uid, since the
 * other fields sit in the body.
 */
package com.elvador.sequence.activity.period

import android.databinding.ObservableField
import android.databinding.ObservableInt

data class RewardModel(val uid: Int) {
    val amount = ObservableInt()

    val rank = ObservableInt()

    val caption = ObservableField<String>()

    private val detail = ObservableField<String>()
}
