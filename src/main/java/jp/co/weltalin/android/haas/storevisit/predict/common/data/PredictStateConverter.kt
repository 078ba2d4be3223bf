/*
 * Lets Room store `PredictState` as an integer, with `NOT_PREDICTED` as 0 and `PREDICTED` as 1.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data

import androidx.room.TypeConverter

/**
 * 位置情報の処理状態のConverter
 */
class PredictStateConverter {

    @TypeConverter
    fun fromInt(value: Int): PredictState {
        // Any other stored value, such as 2, throws `IllegalArgumentException` rather than falling
        // back to a default.
        return when (value) {
            0 -> PredictState.NOT_PREDICTED
            1 -> PredictState.PREDICTED
            else -> throw IllegalArgumentException("Invalid predict state: $value")
        }
    }

    @TypeConverter
    fun toInt(state: PredictState): Int {
        return when (state) {
            PredictState.NOT_PREDICTED -> 0
            PredictState.PREDICTED -> 1
        }
    }
}
