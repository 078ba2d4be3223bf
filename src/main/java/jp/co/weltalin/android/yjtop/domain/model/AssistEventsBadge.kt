/*
 * Result of a badge lookup: either two event flags or a failure with no flags.
 */
package jp.co.weltalin.android.yjtop.domain.model

sealed class AssistEventsBadge {
    data class Success(
        val hasUpdatedEvents: Boolean,
        val hasEvents: Boolean
    ) : AssistEventsBadge()

    data object Failure : AssistEventsBadge()
}
