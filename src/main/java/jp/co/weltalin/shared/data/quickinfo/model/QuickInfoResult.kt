/*
 * The outcome of a quick info refresh: the title, area and items, or Failure.
 */
package jp.co.weltalin.shared.data.quickinfo.model

sealed class QuickInfoResult {
    data class Success(
        val title: String,
        val area: Area,
        val quickInfoList: List<QuickInfo>,
    ) : QuickInfoResult()

    data object Failure : QuickInfoResult()

    data class Area(
        val name: String,
        val code: String,
    )
}
