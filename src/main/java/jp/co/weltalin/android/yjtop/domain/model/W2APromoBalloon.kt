/*
 * Carries one promo balloon's text, optional image URL, link URL and numeric identifiers as an
 * immutable value that can go through Java serialization.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class W2APromoBalloon(
        val id: String,
        val text: String,
        val imageUrl: String?,
        val url: String,
        val viewCounts: Int,
        val scenarioId: Int,
        val offerId: Int,
        val aggregateId: Int,
        val positionId: String
) : Serializable {
    companion object {
        private const val serialVersionUID = -110L
    }
}
