/*
 * Serializable answers of the no-login transit lookups. StationResponse requires every field of
 * its info. DirectionResponse nests four levels of optional fields, so a body of {} decodes with
 * timetableDirection as null.
 */
package jp.co.weltalin.shared.network.api.model.transit

import kotlinx.serialization.Serializable

/** A station's timetable entry: which station, line and reading. */
@Serializable
data class StationResponse(
    val info: Info,
) {
    @Serializable
    data class Info(
        val name: String,
        val line: String,
        val code: String,
        val kana: String,
    )
}

/** The lines and directions leaving a station. */
@Serializable
data class DirectionResponse(
    val timetableDirection: TimetableDirection? = null,
) {
    @Serializable
    data class TimetableDirection(
        val station: Station? = null,
    )

    @Serializable
    data class Station(
        val lines: List<Line>? = null,
    )

    @Serializable
    data class Line(
        val lineName: String? = null,
        val directions: List<Direction>? = null,
    )

    /**
     * direction is the only required field here; trainName may be absent.
     */
    @Serializable
    data class Direction(
        val trainName: String? = null,
        val direction: String,
    )
}

/** Station names suggested for a typed query. */
@Serializable
data class AssistResponse(
    val items: List<Item>? = null,
) {
    /**
     * isAllLineStatusNormal reads as true when the key is absent, so a missing flag counts as
     * normal.
     */
    @Serializable
    data class Item(
        val code: String,
        val name: String? = null,
        val subText: String? = null,
        val isAllLineStatusNormal: Boolean = true,
    )
}
