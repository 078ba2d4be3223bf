/*
 * Passes the viewed aggregateId unchanged to recordPromotionViewed, suspending until that call
 * finishes.
 */
package jp.co.weltalin.android.yjtop.assist

internal suspend fun AssistViewModel.onNoticeRemindView(aggregateId: Int) = recordPromotionViewed(aggregateId)
