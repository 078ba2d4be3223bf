package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown response fields are ignored, but a missing title or iconImageUrl fails deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal class LYPPremiumJson @JsonCreator constructor(
    @param:JsonProperty(value = "title", required = true) val title: String,
    @param:JsonProperty(value = "iconImageUrl", required = true) val iconImageUrl: String
)
