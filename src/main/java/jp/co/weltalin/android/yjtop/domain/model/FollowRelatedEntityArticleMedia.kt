package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/** The media (publisher) of an article: its id and display name. */
data class FollowRelatedEntityArticleMedia(
    val id: String,
    val name: String
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
