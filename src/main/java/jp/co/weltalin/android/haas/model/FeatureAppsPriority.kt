/*
 * Sorts `AppStatus` entries into high, middle and low tiers, each empty by default.
 */
package jp.co.weltalin.android.haas.model

internal data class FeatureAppsPriority(
    val high: List<AppStatus> = emptyList(),
    val middle: List<AppStatus> = emptyList(),
    val low: List<AppStatus> = emptyList()
)
