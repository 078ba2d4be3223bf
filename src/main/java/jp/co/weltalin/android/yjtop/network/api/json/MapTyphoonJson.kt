/*
 * Jackson builds one flat object holding a typhoon flag, observation, tile set and bounding box
 * string.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A plain class, so it lacks data-class equality; its key is camelCase "tileSet", and a missing
 * typhoonFlag becomes 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MapTyphoonJson @JsonCreator constructor(
        @JsonProperty("typhoonFlag") val typhoonFlag: Int,
        @JsonProperty("observation") val observation: String,
        @JsonProperty("tileSet") val tileSet: String,
        @JsonProperty("entireBoundingBox5Days") val entireBoundingBox5Days: String
)
