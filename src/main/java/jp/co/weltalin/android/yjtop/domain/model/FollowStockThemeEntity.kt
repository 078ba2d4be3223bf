/*
 * Represents a follow-stock theme entity whose shared fields go up to AbstractFollowStockEntity in
 * the order entityIndex, image, subText, updateTime, name, the fs fields, then card. Follow flag,
 * entity id, follower count and search URL live only on this class.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockThemeEntity(
        override val entityIndex: Int,
        override val image: FollowStockEntityImage,
        override val subText: SubText,
        override val updateTime: Long,
        override val fsbucket: String,
        override val fsopti: String,
        override val fsretrtp: String,
        override val fsranktp: String,
        override val fsinfo: String,
        override val name: String,
        override val card: List<FollowStockCard>,
        val isFollow: Boolean,
        val entityId: String,
        val followNum: Int?,
        val searchThemeDetailUrl: String
) : AbstractFollowStockEntity(
        entityIndex, image, subText, updateTime,
        name, fsbucket, fsopti, fsretrtp, fsranktp, fsinfo, card), Serializable {
    companion object {
        private const val serialVersionUID: Long = -69
    }
}
