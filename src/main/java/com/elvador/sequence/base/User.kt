/*
 * Holds the current user's state as data-binding observables plus three values persisted through
 * PreferenceDelegate. Assigning a non-empty token also stores it, marks the login as saved and
 * records the time. reset clears the observables and the saved login flag.
 */
package com.elvador.sequence.base

import android.databinding.ObservableBoolean
import android.databinding.ObservableDouble
import android.databinding.ObservableField
import android.databinding.ObservableInt
import com.elvador.sequence.util.PreferenceDelegate

/**
 * 用户信息
 */
class User(var uid: Int = 0, var buyCount: Int = 2) {
    var loggedIn: Boolean = false
    var token: String? = null
        set(value) {
            // A null or empty token is kept in memory only. The stored spToken and loginTime are
            // left unchanged, which is also what happens on reset.
            field = value
            if (!value.isNullOrEmpty()) {
                saveToken(value!!)
                saveLogin(true)
                saveLoginTime(System.currentTimeMillis())
            }
        }
    var spToken: String by PreferenceDelegate(MainApplication.instance, "spToken", "")
    private var spLogin: Boolean by PreferenceDelegate(MainApplication.instance, "spLogin", false)
    /**
     * The current time is evaluated once here as the default passed to the delegate.
     */
    private var loginTime: Long by PreferenceDelegate(MainApplication.instance, "loginTime", System.currentTimeMillis())
    private val chanceObservable = ObservableInt()
    val loggedInObservable = ObservableBoolean()
    val tokenObservable = ObservableField<String>()
    val chance: ObservableInt
        get() = chanceObservable
    val nicknameObservable = ObservableField<String>()
    /**
     * Starts at 8.5 until set; reset drops it to 0.0.
     */
    val points = ObservableDouble(8.5)
    val name = ObservableField<String>("测试用户")
    val avatar = ObservableField<String>()
    val mobile = ObservableField<String>()
    var needRefresh = false

    fun reset() {
        uid = 0
        token = null
        name.set(null)
        tokenObservable.set(null)
        chance.set(0)
        saveLogin(false)
        points.set(0.0)
        nicknameObservable.set(null)
        avatar.set(null)
        loggedInObservable.set(false)
    }

    private fun saveLoginTime(loginTime: Long) {
        this.loginTime = loginTime
    }

    private fun saveToken(token: String) {
        spToken = token
    }

    private fun saveLogin(login: Boolean) {
        spLogin = login
    }

    /**
     * Identity is uid and buyCount only; hashCode uses the same two fields, so equal users hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false

        if (uid != other.uid) return false
        if (buyCount != other.buyCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uid
        result = 31 * result + buyCount
        return result
    }

    override fun toString(): String {
        return "User(uid=$uid, buy=$buyCount)"
    }
}
