/*
 * The outcome of a badge load: the two badge flags, or Failure.
 */
package jp.co.weltalin.shared.data.badge.model

sealed class BadgeResult {
    data class Success(
        val hasBadge: Boolean,
        val hasAssistBadge: Boolean,
    ) : BadgeResult()

    data object Failure : BadgeResult()
}
