package jp.co.weltalin.shared.data.homenotice.model

import jp.co.weltalin.shared.data.assisttab.model.ClientLog

/**
 * The home notices to show, as the repository hands them out.
 */
data class HomeNoticeResponse(
    val assistInfo: List<AssistInfo>,
) {
    data class AssistInfo(
        val id: String,
        val type: String,
        val isVisible: Boolean,
        val category: String?,
        val priority: Int,
        val sortOrder: Int,
        val title: String?,
        val subtitle: String?,
        val linkText: String?,
        val text: String,
        val durationMinutes: Int,
        /** Until when it is shown (epoch seconds). */
        val expiresAt: Long,
        val imageUrl: String?,
        val noticeAsset: NoticeAsset,
        val tracking: ClientLog.EventLog,
    )

    data class NoticeAsset(
        val assetUrl: String?,
        val assetId: String?,
    )
}
