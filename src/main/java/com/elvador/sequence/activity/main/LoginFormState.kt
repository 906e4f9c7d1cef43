/*
 * Holds three observable strings, title, subtitle and toolbarTitle, for data binding.
 */
package com.elvador.sequence.activity.main

import android.databinding.ObservableField

class LoginFormState {
    val title = ObservableField<String>()
    val subtitle = ObservableField<String>()
    val toolbarTitle = ObservableField<String>()
}
