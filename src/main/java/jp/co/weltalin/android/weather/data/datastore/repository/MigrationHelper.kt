/*
 * Finds legacy SharedPreferences XML files in the app data directory and copies single values from
 * them into a DataStore MutablePreferences. Both legacy getters go through
 * openExistingPreferences, which returns null when the file is absent. Each migrate extension
 * copies a value only when the enum constant's name exists as a key, so absent keys leave the
 * target untouched.
 */
package jp.co.weltalin.android.weather.data.datastore.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import java.io.File

/**
 * [SharedPreferences]の項目を[Preferences]に移行する
 */

private val applicationId: String by lazy {
    // Computed once on first use, this id prefixes every legacy file name; for example, the name
    // "a" becomes "<id>_a".
    var id = "jp.co.weltalin.android.weather.type1"
    // デバッグ版向けのサフィックス付与（呼び出されない）
    val appendDebugSuffix = { id += ".debug" }
    id
}

fun getLegacyPreferences(context: Context): SharedPreferences? {
    return openExistingPreferences(context, "a")
}

/**
 * boolを移行する
 * ただし、移行元のキーが存在しない場合は何もしない
 */
fun MutablePreferences.migrateBooleanPreference(
    preferences: SharedPreferences,
    from: Enum<*>,
    to: Preferences.Key<Boolean>,
) {
    // Checking contains first keeps an absent key from being written as the false default.
    if (!preferences.contains(from.name)) return
    set(to, preferences.getBoolean(from.name, false))
}

/**
 * Stringを移行する
 * ただし、移行元のキーが存在しない場合は何もしない
 */
fun MutablePreferences.migrateStringPreference(
    preferences: SharedPreferences,
    from: Enum<*>,
    to: Preferences.Key<String>
) {
    // A stored null string is written as an empty string.
    if (!preferences.contains(from.name)) return
    set(to, preferences.getString(from.name, "") ?: "")
}

fun getLegacyAltPreferences(context: Context): SharedPreferences? {
    return openExistingPreferences(context, "b")
}

// 既存のプリファレンスを開くが、ファイルが存在する場合に限る
fun openExistingPreferences(context: Context, name: String): SharedPreferences? {
    val prefName = (applicationId + "_" + name)
    val prefXmlPath = File(context.dataDir, "shared_prefs/${prefName}.xml")
    // getSharedPreferences returns an object even when no file exists, so this check is what lets
    // callers detect a missing legacy store by null; mode 0 is MODE_PRIVATE.
    return if (prefXmlPath.exists()) {
        context.getSharedPreferences(prefName, 0)
    } else {
        null
    }
}
