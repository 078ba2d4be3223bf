/*
 * Checks a TrackingDataEntity and throws SVEncipherError when its timestamp check fails.
 */
package jp.co.weltalin.storevisit.encipher.entity

import jp.co.weltalin.storevisit.encipher.SVEncipherError

internal object Validator {

    /**
     * 入力データのバリデーションを行う
     */
    fun validate(entity: TrackingDataEntity) {

        // タイムスタンプは10桁
        if (entity.ts.toString().length != 10) {
            // The default ts of 0 has length 1, so it fails here.
            throw SVEncipherError(Throwable("Invalid Timestamp"))
        }
    }
}
