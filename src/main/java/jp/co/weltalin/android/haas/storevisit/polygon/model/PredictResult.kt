/*
 * Holds one prediction outcome, a gid paired with its accuracy score.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

data class PredictResult(val gid: String, val accuracy: Double)
