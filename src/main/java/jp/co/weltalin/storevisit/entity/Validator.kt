package jp.co.weltalin.storevisit.entity

import jp.co.weltalin.storevisit.SVEncipherError

object Validator {
    /**
     * Millisecond timestamps (13 digits) and the default 0 both throw here.
     */
    fun validate(entity: TrackingDataEntity) {
        // The timestamp is expected to have exactly 10 digits (epoch seconds)
        if (entity.ts.toString().length != 10) throw SVEncipherError(Throwable("Invalid Timestamp"))
    }
}
