/*
 * Describes the nested JSON shape ResultSet, then a list of Result, then a list of Item, then a
 * list of Day, as data classes. @Json maps the capitalized JSON keys to lower-camel property
 * names. The outer type is converted by GetIndexResponseJsonAdapter.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetIndexResponse(
    @Json(name = "ResultSet")
    val resultSet: ResultSet
) {
    @JsonClass(generateAdapter = true)
    data class ResultSet(
        @Json(name = "Result")
        val result: List<Result>
    )

    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "Item")
        val item: List<Item>
    )

    /**
     * Each Item pairs a code with a list of entries, one per Day.
     */
    @JsonClass(generateAdapter = true)
    data class Item(
        @Json(name = "Code")
        val code: String,
        @Json(name = "Day")
        val day: List<Day>,
    )

    /**
     * Every Day field, including value, is a non-nullable String.
     */
    @JsonClass(generateAdapter = true)
    data class Day(
        @Json(name = "Date")
        val date: String,
        @Json(name = "Value")
        val value: String,
        @Json(name = "TelopDetail")
        val telopDetail: String,
        @Json(name = "TelopSimple")
        val telopSimple: String
    )
}
