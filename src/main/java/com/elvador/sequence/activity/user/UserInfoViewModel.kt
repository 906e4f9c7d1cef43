/*
 * Observable profile state for the user info layout, filled by InfoCallback and holding gender
 * both as a label and as a male flag.
 */
package com.elvador.sequence.activity.user

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import java.io.File

class UserInfoViewModel {

    var faceFile: File? = null
    /**
     * 性别是否为男
     */
    val male = ObservableBoolean(true)
    /**
     * 昵称
     */
    val nick = ObservableField<String>()
    /**
     * 头像
     */
    val face = ObservableField<String>()
    val name = ObservableField<String>()
    val email = ObservableField<String>()
    /**
     * 简介
     */
    val resume = ObservableField<String>()
    /**
     * 性别
     */
    val gender = ObservableField<String>("男")

    /**
     * Updates only male: 0 sets it true and any other value sets it false; the gender text stays
     * unchanged.
     */
    fun setGender(gender: Int) {
        this.male.set(gender == 0)
    }
}
