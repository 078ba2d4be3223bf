/*
 * Carries one laundry index item: advice text, an image URL, an integer laundryIndex, a localjis
 * code and a title, each declared required, with unknown keys ignored.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class LaundryIndexJson(
    @JsonProperty(value = "advice", required = true)
    val advice: String,

    @JsonProperty(value = "imageUrl", required = true)
    val imageUrl: String,

    @JsonProperty(value = "laundryIndex", required = true)
    val laundryIndex: Int,

    @JsonProperty(value = "localjis", required = true)
    val localJis: String,

    @JsonProperty(value = "title", required = true)
    val title: String
)
