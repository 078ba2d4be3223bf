/*
 * Serializable value pairing balloon messages, each an id and text, with a position id and three
 * integer ids.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class ToolBalloonInfo (
        val infoList: List<Info>,
        val positionId: String,
        val scenarioId: Int,
        val offerId: Int,
        val aggregateId: Int
) : Serializable {

    data class Info(val id: String, val message: String) : Serializable
}
