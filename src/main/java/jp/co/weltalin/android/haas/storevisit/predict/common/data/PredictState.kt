package jp.co.weltalin.android.haas.storevisit.predict.common.data

/**
 * 位置情報が処理済みかどうかを表す
 *
 * @property NOT_PREDICTED 未処理
 * @property PREDICTED 処理済み
 */
enum class PredictState {
    /**
     * Stored values come from PredictStateConverter's explicit mapping, not the ordinal.
     */
    NOT_PREDICTED,
    PREDICTED
}
