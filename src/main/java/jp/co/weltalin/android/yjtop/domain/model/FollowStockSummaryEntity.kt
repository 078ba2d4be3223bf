/*
 * Builds a follow-stock summary entity that passes its constructor fields up to
 * AbstractFollowStockEntity. The subtext and display name are fixed values rather than parameters.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockSummaryEntity(
        override val entityIndex: Int,
        override val image: FollowStockEntityImage,
        override val updateTime: Long,
        override val fsbucket: String,
        override val fsopti: String,
        override val fsretrtp: String,
        override val fsranktp: String,
        override val fsinfo: String,
        override val card: List<FollowStockCard>
) : AbstractFollowStockEntity(
        entityIndex, image, SubText.SUMMARY_INFO,
        updateTime, "フォローの最新情報", fsbucket, fsopti,
        fsretrtp, fsranktp, fsinfo, card), Serializable {
    companion object {
        private const val serialVersionUID: Long = -1808638966
    }
}
