/*
 * Serializable top-link value with ids and counters. empty() builds one with no link, zeros and an
 * empty id, which isEmpty reports as empty.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import kotlin.jvm.JvmStatic

data class PersonalTopLink1st(
        val topLink: TopLink?,
        val scenarioId: Int,
        val offerId: Int,
        val aggregateId: Int,
        val id: String,
        val viewCount: Int
) : Serializable {

    /**
     * Only topLink is checked, so a null link counts as empty whatever the other fields hold.
     */
    val isEmpty = topLink == null

    companion object {

        private const val serialVersionUID = -2511768046415222661

        @JvmStatic
        fun empty(): PersonalTopLink1st = PersonalTopLink1st(null, 0, 0, 0, "", 0)
    }
}
