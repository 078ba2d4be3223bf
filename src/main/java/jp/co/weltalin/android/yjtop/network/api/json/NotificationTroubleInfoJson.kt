package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** The push delivery trouble notice; no text means no trouble. */
@JsonIgnoreProperties(ignoreUnknown = true)
class NotificationTroubleInfoJson @JsonCreator constructor(
    @JsonProperty("id") val id: Int?,
    @JsonProperty("imageUrl") val imageUrl: String?,
    @JsonProperty("text") val text: String?,
    @JsonProperty("url") val url: String?
)
