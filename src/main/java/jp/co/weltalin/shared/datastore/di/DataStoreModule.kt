/*
 * Builds a preferences DataStore at the path that `producePath` returns, with no migrations. Data
 * that cannot be read is replaced with empty preferences.
 */
package jp.co.weltalin.shared.datastore.di

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import okio.Path.Companion.toPath

fun createDataStore(
    producePath: () -> String,
): DataStore<Preferences> =
    PreferenceDataStoreFactory.createWithPath(
        corruptionHandler = resetPreferencesOnCorruption,
        migrations = emptyList(),
    ) {
        // The path lambda is handed to the factory, not called here, so any side effects it has
        // happen only when the factory asks for the file.
        producePath().toPath()
    }
