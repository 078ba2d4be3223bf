/*
 * Jackson reads an observation string and a list of entries, each a time, tile set and layer, into
 * these immutable data classes.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Extra keys are skipped, but a missing or null key fails construction because every parameter is
 * non-null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MapLightningJson @JsonCreator constructor(
        @JsonProperty("observation") val observation: String,
        @JsonProperty("dataList") val dataList: List<Data>) {

    /**
     * The incoming key is lowercase "tileset", mapped onto tileSet.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Data @JsonCreator constructor(
            @JsonProperty("time") val time: String,
            @JsonProperty("tileset") val tileSet: String,
            @JsonProperty("layer") val layer: String
    )
}
