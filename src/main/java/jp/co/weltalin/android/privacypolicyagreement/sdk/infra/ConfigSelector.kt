/*
 * Picks the agreement in force right now from a parsed index file and turns it into a
 * CurrentConfig. selectCurrentConfig is the only entry point, and the logger records agreements
 * whose dates can't be read. A null result means the Android flag is off or no readable agreement
 * covers the current time.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra

import java.util.Date

import jp.co.weltalin.android.privacypolicyagreement.sdk.util.DateProvider
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ConfigResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.CurrentConfig
import jp.co.weltalin.android.privacypolicyagreement.sdk.log.LoggerProvider

/**
 * indexファイルの内容を元に、現在有効な同意バージョンとキャッシュ期間を決定します。
 */
internal object ConfigSelector {

    /**
     * ロガー
     */
    private val logger = LoggerProvider.getLogger()

    /**
     * 現在有効なConfigを選択します。
     *
     * 現在日時を起点に最新の時間が範囲内のものを有効なConfigとして取り出します。
     * 「範囲内」とは開始日から、終了日までの間である場合です。
     * 日時の取得に失敗したものは対象外とし、有効Configなしの場合は`null`を返却します。
     *
     * @param config indexファイルを参照し生成されたConfigResponse
     * @param _currentDate 判定に使用する現在日時情報
     * @return indexファイルから取得できた現在有効なConfig
     */
    fun selectCurrentConfig(
        config : ConfigResponse,
        _currentDate: Date? = null
    ): CurrentConfig? {
        // A passed date makes the result fixed; otherwise DateProvider.now() supplies it.
        val currentDate = _currentDate ?: DateProvider.now()

        // With the Android flag off, no agreement is checked, even one whose period covers now.
        if (!config.isActive.android) return null

        val targetAgreements = config.agreements.mapNotNull {
            try {
                val start = it.periodStart.time
                val end = it.periodEnd.time
                val now = currentDate.time
                // Both bounds are inclusive: with start 100 and end 200, now 200 still matches,
                // but now 201 drops out.
                if (start > now || now > end) {
                    null
                } else {
                    it
                }
            } catch (e: Exception) {
                // An agreement whose period can't be read is logged and dropped on its own, so the
                // other agreements can still be chosen.
                logger.error("Date Parse Failed", e)
                null
            }
        }
        val selected = if (targetAgreements.isEmpty()) {
            null
        } else {
            // periodStartが最も新しいものを選択する
            // 同じperiodStartがあるとき、はじめにindexファイル上に記述されているものを高優先度とする
            // 逆順にしたうえでindexの大きい方を採用するため、最終的には記述上最も前のものが選択される
            val earliestAgreement = targetAgreements.reversed().withIndex().maxWith(
                compareBy<IndexedValue<ConfigResponse.Agreements>>(
                    { it.value.periodStart },
                    { it.index }
                )
            )
            earliestAgreement.value
        }
        // Version and both timeouts come from the index file as a whole. Cache duration and type
        // come from the chosen agreement.
        return selected?.let { selectedAgreement ->
            CurrentConfig(
                config.agreementVersion,
                selectedAgreement.cacheDurationSec,
                selectedAgreement.agreementType,
                config.timeout.getPpa,
                config.timeout.putPpa
            )
        }
    }
}
