/*
 * Maps one tab entry from JSON through Jackson; all six keys are required and every field,
 * including the IsChecked Boolean, is typed non-null.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class TabJson @JsonCreator constructor(
        @JsonProperty("Id", required = true) val id: String,
        @JsonProperty("ImageUrl", required = true) val imageUrl: String,
        @JsonProperty("IsChecked", required = true) val isChecked: Boolean,
        @JsonProperty("Name", required = true) val name: String,
        @JsonProperty("RectangleImageUrl", required = true) val rectangleImageUrl: String,
        @JsonProperty("UltId", required = true) val ultId: String
)
