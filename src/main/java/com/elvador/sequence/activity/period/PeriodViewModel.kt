package com.elvador.sequence.activity.period

import android.databinding.ObservableDouble
import android.databinding.ObservableField
import android.databinding.ObservableInt

class PeriodViewModel {
    val count = ObservableInt()

    val integral = ObservableDouble()

    private val title = ObservableField<String>()

    val name = ObservableField<String>()
}
