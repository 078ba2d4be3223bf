/*
 * Wraps one private SharedPreferences file, opened by name, behind typed get and put calls that
 * the preference classes build on. Each put opens its own editor and applies it, so a later get
 * sees the value at once while the disk write follows later. Writes to several keys are never
 * batched into one editor.
 */
package jp.co.weltalin.android.yjtop.domain.repository.preference2

import android.content.Context
import android.content.SharedPreferences

/**
 * One named SharedPreferences file; values are written at once (apply) and kept across restarts.
 */
open class Preference(context: Context, name: String) {

    /**
     * Opened from the application context, so the file is not tied to the context that was passed
     * in.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    /**
     * A null value removes the key, so the next getString returns its default.
     */
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun remove(key: String) = preferences.edit().remove(key).apply()

    fun getAll(): Map<String, *> = preferences.all
}
