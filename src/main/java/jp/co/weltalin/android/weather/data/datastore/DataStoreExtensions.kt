/*
 * Adds two Preferences helpers: an in-memory edit that returns a new snapshot, and a flow operator
 * that replaces IO read failures with empty preferences.
 */
package jp.co.weltalin.android.weather.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

fun Preferences.edit(editor: (MutablePreferences) -> Unit): Preferences {
    val p = this.toMutablePreferences()
    editor(p)
    return p.toPreferences()
}

fun Flow<Preferences>.onErrorResumeEmpty(): Flow<Preferences> {
    return catch { e ->
        when (e) {
            is IOException -> emit(emptyPreferences())
            else -> throw e
        }
    }
}
