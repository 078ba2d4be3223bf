/*
 * Reads and writes strings in a private SharedPreferences file, keyed by Key enum names. Writes
 * use apply, so they are saved asynchronously, and missing keys read as null.
 */
package jp.co.weltalin.android.yjvoice2.recognizer.persistance

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesAccessor(private val prefs: SharedPreferences) {

  constructor(context: Context) : this(context.getSharedPreferences(Name, Context.MODE_PRIVATE))

  fun getPreference(key: Key): String? {
    return prefs.getString(key.name, null)
  }

  fun putPreference(key: Key, value: String) {
    prefs.edit().putString(key.name, value).apply()
  }

  enum class Key {
    TERM_ID
  }

  companion object {
    private const val Name = "vui_tm_i"
  }
}
