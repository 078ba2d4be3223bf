/*
 * Holds one followable tag entity with its follower count, image, cards, follow state and tracking
 * strings, and is serializable so it can be passed whole; followers() turns the nullable count
 * into display text.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.util.FollowNumberFormatter

data class FollowRelatedEntity(
    val entityId: String,
    val name: String, // 関心タグ名
    val followNum: Int?, // フォロワー数
    val image: FollowRelatedEntityImage,
    val updateTime: Long, // 最終更新日時
    val activeCard: Boolean, // アクティブカード有り無し
    val info: String, // エンティティ情報
    val fsbucket: String,
    val fsopti: String,
    val fsretrtp: String,
    val fsranktp: String,
    val fsinfo: String,
    val card: List<FollowRelatedEntityCard>,
    val isFollow: Boolean = false, // このタグがフォロー中か
    val searchThemeDetailUrl: String,
) : Serializable {
    companion object {
        private const val serialVersionUID = 5097689929540792725L
    }

    /**
     * A null followNum yields the placeholder "-"; any number, zero included, goes through
     * FollowNumberFormatter.format2.
     */
    fun followers(): String = (followNum?.let { FollowNumberFormatter.format2(it) } ?: "-")
}
