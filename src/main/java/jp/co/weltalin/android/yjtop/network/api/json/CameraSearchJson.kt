/*
 * Jackson model of a camera search response: a list of results, each with a required source type
 * and label and an optional detection box and html. Unknown properties are ignored in all three
 * classes, and a missing required field in a result or detection makes deserialization fail.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CameraSearchJson @JsonCreator constructor(
        @param:JsonProperty("results") val results: List<Result>
) {

    /**
     * Box bounds are four required integers, and nothing here checks that xmin is at most xmax or
     * that ymin is at most ymax.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Detection @JsonCreator constructor(
            @param:JsonProperty(value = "xmin", required = true) val xmin: Int,
            @param:JsonProperty(value = "xmax", required = true) val xmax: Int,
            @param:JsonProperty(value = "ymin", required = true) val ymin: Int,
            @param:JsonProperty(value = "ymax", required = true) val ymax: Int
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Result @JsonCreator constructor(
            @param:JsonProperty(value = "sourceType", required = true) val sourceType: String,
            @param:JsonProperty(value = "label", required = true) val label: String,
            @param:JsonProperty(value = "detection", required = false) val detection: Detection?,
            @param:JsonProperty(value = "html", required = false) val html: String?
    )
}
