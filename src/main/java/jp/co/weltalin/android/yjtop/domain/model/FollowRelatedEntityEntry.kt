/*
 * Serializable entry that carries the fsbucket, fsopti, fsranktp and fsinfo strings with optional
 * edit, article and sportsGameDetail payloads.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * Nothing here enforces which payload is set, so each can be null on its own.
 */
data class FollowRelatedEntityEntry(
    val fsbucket: String,
    val fsopti: String,
    val fsranktp: String,
    val fsinfo: String,
    val edit: FollowRelatedEntityEdit?,
    val article: FollowRelatedEntityArticle?,
    val sportsGameDetail: FollowRelatedEntitySportsGameDetail?
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 1874442870127798790
    }
}
