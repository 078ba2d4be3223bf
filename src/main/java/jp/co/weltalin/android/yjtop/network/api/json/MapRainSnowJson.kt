/*
 * Jackson fills these classes from a response carrying an observation string and a dataList whose
 * entries give a time, tile set and layer.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Extra server fields pass silently; a missing one throws because the parameters are non-null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MapRainSnowJson @JsonCreator constructor(
        @JsonProperty("observation") val observation: String,
        @JsonProperty("dataList") val dataList: List<Data>) {

    /**
     * Reads the lowercase "tileset" key into tileSet.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Data @JsonCreator constructor(
            @JsonProperty("time") val time: String,
            @JsonProperty("tileset") val tileSet: String,
            @JsonProperty("layer") val layer: String
    )
}
