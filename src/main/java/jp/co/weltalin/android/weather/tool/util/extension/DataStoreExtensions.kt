/*
 * Turns an IOException in a preferences flow into a single empty Preferences value, after which
 * the flow completes; any other throwable, cancellation included, is rethrown to the collector.
 */
package jp.co.weltalin.android.weather.tool.util.extension

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

fun Flow<Preferences>.onErrorResumeEmpty(): Flow<Preferences> {
    return catch { throwable ->
        if (throwable is IOException) {
            emit(emptyPreferences())
        } else {
            throw throwable
        }
    }
}
