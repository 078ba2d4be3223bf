/*
 * Deletes old datastore files once per process and holds a reflection check on PreferencesKey.
 * maintain sets a shared flag under a lock, then passes four store names to deleteDataStore.
 * launchMaintenance walks each sealed subclass of PreferencesKey on an IO coroutine and throws
 * when a companion FILE_NAME differs from the class's simple name.
 */
package jp.co.weltalin.android.weather.data.datastore

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.reflect.full.companionObject
import kotlin.reflect.full.memberProperties

/**
 * データストアを管理する。
 */
object DataStoreMaintainer {

    /**
     * Read and written only inside the synchronized maintain, so concurrent first calls run the
     * deletions once.
     */
    private var initialized = false

    /**
     * 必要に応じてデータストアの整理・メンテナンスを行う。
     * アプリのライフサイクル中に1度のみ実行される。
     */
    @Synchronized
    fun maintain(context: Context) {
        if (initialized) return
        // Set before the deletions, so a later call does not retry them even if one throws.
        initialized = true

        // データストアファイルを削除
        context.run {
            deleteDataStore("CurrentGeolocationAddress")
            deleteDataStore("PushSubscription")
            deleteDataStore("MyLocationState")
            deleteDataStore("HolidayState")
        }
        // PreferenceKeyバリデーション（生成のみで呼び出されない）
        val validation: () -> Unit = { launchMaintenance() }
    }

    // PreferencesKey の各実装の FILE_NAME がクラス名と一致するか検証する
    private fun launchMaintenance() {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                PreferencesKey::class.sealedSubclasses.forEach { clazz ->
                    val obj = clazz.companionObject
                        ?: throw IllegalArgumentException("${clazz.simpleName} must have companion object")
                    val fileName = requireNotNull(
                        obj.memberProperties
                            .firstOrNull { it.name == "FILE_NAME" }
                    ) {
                        "${clazz.simpleName} must have FILE_NAME field"
                    }.call(obj) as String

                    // Radar passes because its FILE_NAME is "Radar"; a FILE_NAME of "Radar" in
                    // RadarExperience would throw here.
                    if (fileName != clazz.simpleName) {
                        throw IllegalArgumentException("FILE_NAME($fileName) value must be the same as the Key class name(${clazz.simpleName})")
                    }
                }
            } finally {
                // Cancels the one-off scope whether the loop finishes or throws.
                scope.cancel()
            }
        }
    }
}
