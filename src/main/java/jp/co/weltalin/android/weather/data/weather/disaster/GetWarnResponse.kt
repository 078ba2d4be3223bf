/*
 * Models the warning response as nested classes that Moshi reads by the JSON names given in @Json.
 * Each Result carries three Warning blocks with the same shape: emergency warning, warning and
 * advisory. Each of these pairs an Announce with an optional list of Kind entries. Non-null
 * properties must be present, while the nullable lists and the next announcement may be missing.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import jp.co.weltalin.android.weather.data.network.moshi.AssumeNoDataIfArray

@JsonClass(generateAdapter = true)
data class GetWarnResponse(
  @Json(name = "ResultSet") val resultSet: ResultSet,
) {
  @JsonClass(generateAdapter = true)
  data class ResultSet(
    @Json(name = "Result") val result: List<Result>,
  )

  @JsonClass(generateAdapter = true)
  data class Result(
    @Json(name = "Name") val name: String,
    @Json(name = "PrefCode") val prefCode: String,
    @Json(name = "RefTime") val refTime: String,
    @Json(name = "Headline") val headline: String,
    @Json(name = "EmergencyWarning") val emergencyWarning: Warning,
    @Json(name = "Warning") val warning: Warning,
    @Json(name = "Advisory") val advisory: Warning,
  )

  @JsonClass(generateAdapter = true)
  data class Warning(
    @Json(name = "Announce") val announce: Announce,
    @Json(name = "Kind") val kind: List<Kind>?,
  )

  @JsonClass(generateAdapter = true)
  data class Announce(
    @Json(name = "@code") val code: String,
    @Json(name = "NextAnnounce") @field:AssumeNoDataIfArray val nextAnnounce: NextAnnounce?,
  )

  @JsonClass(generateAdapter = true)
  data class Kind(
    @Json(name = "Category") val category: Category,
    @Json(name = "Condition") val condition: String,
    @Json(name = "NextKind") val nextKind: List<NextKind>?,
  )

  @JsonClass(generateAdapter = true)
  data class Category(
    @Json(name = "0") val name: String,
    @Json(name = "@code") val code: String,
  )

  @JsonClass(generateAdapter = true)
  data class NextKind(
    @Json(name = "Category") val category: Category,
    @Json(name = "Sentence") val sentence: String,
  )

  @JsonClass(generateAdapter = true)
  data class NextAnnounce(
    @Json(name = "@code") val code: Int,
  )
}
