/*
 * Models a serializable weather radar notice and sorts it into no notice, a title-only alert, or a
 * linked notice. noticeType is recomputed on every read against the read id in the domain
 * settings, so it follows changes to those settings.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

data class WeatherRadarNotice(
    val id: Int?,
    val title: String,
    val url: String,
    val showWindMode: Boolean?) : Serializable {
    companion object {
        private const val serialVersionUID = -121L
    }

    // Id of the notice the user has already read
    private val readId: Int
        get() = DomainRegistry.domainEnv.weatherRadarSettings.noticeSettings().readNoticeId()

    val noticeType: NoticeType
        get() = when {
            // Order matters: an absent or already-read id gives None before the title or url is
            // checked. For example, id 5 with read id 5 is None even when the title and url are
            // both non-empty.
            id == null || id == readId -> NoticeType.None
            (title.isEmpty()) -> NoticeType.None
            (url.isEmpty()) -> NoticeType.Alert(title)
            else -> NoticeType.Notice(id, title, url)
        }

    sealed class NoticeType {
        object None : NoticeType()
        data class Alert(val title: String) : NoticeType()
        data class Notice(val id: Int, val title: String, val url: String) : NoticeType()
    }
}
