/*
 * Keeps small SDK state in the app-private SharedPreferences file "haas-sdk-storevisit", exposing
 * each entry as a property delegated to a helper bound to one key.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data

import android.content.Context
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.data.BasePreferences

/**
 * SDK設定プリファレンス
 */
internal class SdkPreferences(context: Context) : BasePreferences() {
    /**
     * TIMEOUT_MYSPOT is 24 × 3,600,000 = 86,400,000 ms and is handed to the myspot delegate along
     * with its null default.
     */
    companion object {
        // 生存ログ送信最終日時保存キー
        private const val LAST_SAVED_TIMESTAMP = "last_saved_timestamp"
        // 設置情報保存キー
        private const val MYSPOT = "myspot"
        // ログ送信回数保存キー
        private const val SEND_COUNT = "send_count"

        // 設置情報有効時間（24時間）
        private val TIMEOUT_MYSPOT = TimeUnit.HOURS.toMillis(24)
    }

    /**
     * Every delegate below is given this same object, so all three keys live in one file.
     */
    override val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk-storevisit", Context.MODE_PRIVATE)

    /** 生存ログ送信最終日時 */
    var lastSavedTimestamp by LongPrefs(preference, LAST_SAVED_TIMESTAMP, 0)

    /** 設置情報データ */
    var myspotJsonString by TimedStringPrefs(preference, MYSPOT, null, TIMEOUT_MYSPOT)

    var sendDataCount by DailyCounterPrefs(preference, SEND_COUNT, 6)
}
