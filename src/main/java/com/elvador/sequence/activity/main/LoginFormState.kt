package com.elvador.sequence.activity.main

import android.databinding.ObservableField

class LoginFormState {
    val mobile = ObservableField<String>()
    val password = ObservableField<String>()
    val verifyCode = ObservableField<String>()
}
