/*
 * Models the rain-risk response as nested nullable data classes: a ResultSet with Result entries,
 * each holding Risk items and a reference time, and each Risk an optional Description.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetRainRiskResponse (
  @Json(name = "ResultSet") val resultSet: ResultSet?,
) {
  @JsonClass(generateAdapter = true)
  data class ResultSet(
    @Json(name = "Result") val result: List<Result>?
  )

  @JsonClass(generateAdapter = true)
  data class Result(
    @Json(name = "Risk") val risk: List<Risk>?,
    @Json(name = "RefTime") val refTime: String?
  )

  @JsonClass(generateAdapter = true)
  data class Risk(
    @Json(name = "Type") val type: String?,
    @Json(name = "Code") val code: String?,
    @Json(name = "Text") val text: String?,
    @Json(name = "Description") val description: Description?
  )

  @JsonClass(generateAdapter = true)
  data class Description(
    @Json(name = "NextActionText") val nextActionText: String?
  )
}
