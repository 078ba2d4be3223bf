/*
 * Serializes a list of Locations.Location into a JSON string shaped as
 * {"detail":{"area":[{"areaId","name","linkFlag"},...]}}. Each location's jis, areaName and
 * linkFlag are copied, in list order, into the nested private data classes, which Jackson then
 * writes out.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.Locations

internal object BrowserCustomEventDetailAreaListMapper {

    fun toJson(areaList: List<Locations.Location>): String {
        val json = BrowserEventDetailAreaListJson(
            detail = DetailJson(
                area = areaList.map {
                    AreaJson(
                        areaId = it.jis,
                        name = it.areaName,
                        linkFlag = it.linkFlag
                    )
                }
            )
        )
        // A new ObjectMapper is built on every call. An empty input list yields "area":[] rather
        // than an absent or null field.
        return ObjectMapper().writeValueAsString(json)
    }

    @Keep
    private data class BrowserEventDetailAreaListJson(
        @JsonProperty("detail") val detail: DetailJson
    )

    @Keep
    private data class DetailJson(
        @JsonProperty("area") val area: List<AreaJson>
    )

    @Keep
    private data class AreaJson(
        @JsonProperty("areaId") val areaId: String,
        @JsonProperty("name") val name: String,
        @JsonProperty("linkFlag") val linkFlag: Boolean
    )
}
