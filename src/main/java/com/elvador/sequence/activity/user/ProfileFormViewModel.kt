/*
 * Observable name, bio and tag text fields for a profile form binding.
 */
package com.elvador.sequence.activity.user

import android.databinding.ObservableField

class ProfileFormViewModel {
    val name = ObservableField<String>()
    val bio = ObservableField<String>()
    val tag = ObservableField<String>()
}
