/*
 * Holds an observation string plus a list of per-time entries, each naming its tile set and layer,
 * as parsed by Jackson.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; any absent field fails parsing since no parameter accepts null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MapRainJson @JsonCreator constructor(
        @JsonProperty("observation") val observation: String,
        @JsonProperty("dataList") val dataList: List<Data>) {

    /**
     * Each entry is read from lowercase "tileset", not "tileSet".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Data @JsonCreator constructor(
            @JsonProperty("time") val time: String,
            @JsonProperty("tileset") val tileSet: String,
            @JsonProperty("layer") val layer: String
    )
}
