package jp.co.weltalin.android.yjtop.domain.pacific

import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog

/**
 * An article or video of the app opened from an article: its ids, the article type of the opener
 * ([pacificType]) and the [action] that opened it (its staying-time log).
 */
class ArticleTravelLogInfo(
    val contentId: String,
    val serviceId: String,
    val articleId: String,
    val pacificType: String?,
    val action: StayingTimeLog.Action,
    val isVideo: Boolean,
) : TravelLogInfo {
    override val type = TravelLogInfo.Type.NATIVE

    companion object {
        @JvmStatic
        fun create(contentId: String, serviceId: String, articleId: String, pacificType: String?, action: StayingTimeLog.Action, isVideo: Boolean) =
            ArticleTravelLogInfo(contentId, serviceId, articleId, pacificType, action, isVideo)
    }
}

/** An ad's information (opt-out) page, opened outside the app's browser history. */
class OptOutTravelLogInfo(val url: String) : TravelLogInfo {
    override val type = TravelLogInfo.Type.ADIMARK

    companion object {
        @JvmStatic
        fun create(url: String) = OptOutTravelLogInfo(url)
    }
}
