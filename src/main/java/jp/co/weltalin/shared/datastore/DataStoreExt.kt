/*
 * Stores any serializable object in a Preferences DataStore as a JSON string under a String key.
 * objectFlow decodes the stored string on every emission of the store's data, and saveObject
 * encodes a value inside an edit transaction. A key round-trips only when both sides use the same
 * serializer.
 */
package jp.co.weltalin.shared.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Preferences DataStoreからObjectを取得するためのFlowを返す
 * @receiver データストア
 * @param key 取得するデータのキー
 * @param serializer シリアライザー
 * @param defaultValue デシリアライズに失敗した際のデフォルト値
 */
fun <T> DataStore<Preferences>.objectFlow(
    key: Preferences.Key<String>,
    serializer: KSerializer<T>,
    defaultValue: T,
): Flow<T> {
    return data.map { preferences ->
        val string = preferences[key]
        if (string != null) {
            try {
                // A missing key, malformed JSON or JSON that no longer fits the serializer all
                // yield defaultValue, so the flow keeps emitting instead of failing.
                Json.decodeFromString(serializer, string)
            } catch (e: Exception) {
                defaultValue
            }
        } else {
            defaultValue
        }
    }
}

/**
 * ObjectをPreferences DataStore保存する
 * @receiver データストア
 * @param key 保存データを示すキー
 * @param serializer シリアライザー
 * @param value 保存する値
 */
suspend fun <T> DataStore<Preferences>.saveObject(
    key: Preferences.Key<String>,
    serializer: KSerializer<T>,
    value: T,
) {
    try {
        edit { preferences ->
            preferences[key] = Json.encodeToString(serializer, value)
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the calling coroutine still stops. Any other encoding or
        // write error is swallowed, and the edit is not committed.
        if (e is CancellationException) throw e
        // シリアライズ失敗時に処理継続
    }
}
