/*
 * Pairs a promotion modal's name with its URL as a Serializable value.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import java.io.Serializable

data class PromotionModal(
    val name: String,
    val url: String
) : Serializable
