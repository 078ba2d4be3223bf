/*
 * Holds a minimum enabled version and a list of DisableItem rules, each defaulting to empty.
 */
package jp.co.weltalin.android.haas.data

internal data class ForceStopApiResponse(
    val enableMinVersion: String = "",
    val disable: List<DisableItem> = emptyList()
)
