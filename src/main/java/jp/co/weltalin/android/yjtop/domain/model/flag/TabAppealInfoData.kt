/*
 * Serializable data holder that supplies concrete values for every property it overrides from
 * TabAppealInfo.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import java.io.Serializable

internal data class TabAppealInfoData(
        override val imageUrl: String,
        override val limitedViewCount: Int,
        override val promoId: String,
        override val linkUrl: String
) : TabAppealInfo(), Serializable
