package jp.co.weltalin.android.weather.data.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.File

/** Keys are named after the enum entry. */
fun dataStoreBooleanKey(key: Enum<*>): Preferences.Key<Boolean> = booleanPreferencesKey(key.name)

fun dataStoreIntKey(key: Enum<*>): Preferences.Key<Int> = intPreferencesKey(key.name)

fun dataStoreDoubleKey(key: Enum<*>): Preferences.Key<Double> = doublePreferencesKey(key.name)

fun dataStoreStringKey(key: Enum<*>): Preferences.Key<String> = stringPreferencesKey(key.name)

/** A preferences DataStore in the file [name], run through [migrations] when first opened. */
fun createDataStoreDelegate(name: String, migrations: List<DataMigration<Preferences>>) =
    preferencesDataStore(name = name, produceMigrations = { migrations })

/** Deletes the file of the preferences DataStore [name]. */
fun Context.deleteDataStore(name: String) {
    File(filesDir, "datastore/$name.preferences_pb").delete()
}
