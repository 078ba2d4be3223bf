/*
 * A serializable value bundling the update time, the svc, dsp and more parts and four ids;
 * itemList defaults to empty when omitted.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Stb1Treco(
        val lastUpdated: Long,
        val svc: Stb1TrecoSvc,
        val dsp: Stb1TrecoDsp,
        val more: Stb1TrecoMore,
        val itemList: List<Stb1TrecoItem> = emptyList(),

        val positionId: String,
        val scenarioId: Int,
        val offerId: Int,
        val aggregateId: Int

) : Serializable
