/*
 * Serializable value pairing a last-update time string with a list of ranking titles.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class PickupRanking(
        val lastUpdateTime: String,
        val titles: List<String>
) : Serializable {

    companion object {
        private const val serialVersionUID = 1419990617619791059
    }
}
