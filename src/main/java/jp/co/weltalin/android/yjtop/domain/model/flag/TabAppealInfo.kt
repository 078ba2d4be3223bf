/*
 * A sealed tab appeal model built through create. create throws IllegalArgumentException on
 * invalid input and otherwise returns a TabAppealInfoData.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

sealed class TabAppealInfo {

    abstract val imageUrl: String
    abstract val limitedViewCount: Int
    abstract val promoId: String
    abstract val linkUrl: String

    companion object {
        fun create(imageUrl: String?, limitedViewCount: Int, promoId: String?, linkUrl: String?): TabAppealInfo {
            if (imageUrl.isNullOrEmpty()) throw IllegalArgumentException("imageUrl must not be empty")
            // Zero is allowed and only negative counts are rejected. The strings must be non-null
            // and non-empty.
            if (limitedViewCount < 0) throw IllegalArgumentException("limitedViewCount must not be negative")
            if (promoId.isNullOrEmpty()) throw IllegalArgumentException("promoId must not be empty")
            if (linkUrl.isNullOrEmpty()) throw IllegalArgumentException("linkUrl must not be empty")
            return TabAppealInfoData(imageUrl, limitedViewCount, promoId, linkUrl)
        }
    }

}
