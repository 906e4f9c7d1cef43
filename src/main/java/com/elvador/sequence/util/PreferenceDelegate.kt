/*
 * Property delegate that keeps a value in the "default" SharedPreferences under a fixed key. The
 * runtime type of the default value picks the getter, and the type of the assigned value picks the
 * setter. Only Long, String, Int, Boolean and Float are handled, and any other type throws
 * IllegalArgumentException.
 */
package com.elvador.sequence.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(val context: Context, private val key: String, private val defaultValue: T) : ReadWriteProperty<Any?, T> {

    /**
     * Lazy, so the preferences file is opened only on first read or write.
     */
    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("default", Context.MODE_PRIVATE)
    }

    override operator fun getValue(thisRef: Any?, property: KProperty<*>) = getPref(key, defaultValue)
    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = putPref(key, value)

    /**
     * The branch is chosen from the default value, so a null default falls to else and throws.
     */
    private fun <U> getPref(name: String, default: U): U = with(prefs) {
        @Suppress("UNCHECKED_CAST")
        when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("This type can not be saved")
        } as U
    }

    /**
     * apply() commits the edit asynchronously, so a read right after sees the new value only
     * through the in-memory preferences.
     */
    private fun <U> putPref(name: String, value: U) = with(prefs.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type can not be saved")
        }
    }.apply()
}
