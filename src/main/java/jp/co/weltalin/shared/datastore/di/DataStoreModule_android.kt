package jp.co.weltalin.shared.datastore.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import jp.co.weltalin.shared.datastore.StorageSettings
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * All stored values are dropped on corruption instead of the error reaching readers.
 */
internal val resetPreferencesOnCorruption: ReplaceFileCorruptionHandler<Preferences> =
    ReplaceFileCorruptionHandler { emptyPreferences() }

/**
 * The file is made empty (read as no preferences) before the first read: DataStore 1.1 fails a read that races
 * the first write of a missing file with FileNotFoundException, and the reader then never gets its values.
 */
private fun dataStore(context: Context, dataStoreFileName: String): DataStore<Preferences> =
    createDataStore {
        context.filesDir.resolve(dataStoreFileName).apply { parentFile?.mkdirs(); createNewFile() }.absolutePath
    }

/**
 * One singleton per StorageSettings entry, told apart by its qualifier. Each entry needs its own
 * file name, since DataStore allows only one active instance per file. With createdAtStart =
 * false, a file is opened only when it is first injected.
 */
fun dataStoreModule(): Module =
    module(createdAtStart = false) {
        StorageSettings.entries.forEach { settings ->
            single<DataStore<Preferences>>(
                qualifier = settings.qualifier,
            ) { dataStore(context = get(), dataStoreFileName = settings.dataStoreFileName) }
        }
    }
