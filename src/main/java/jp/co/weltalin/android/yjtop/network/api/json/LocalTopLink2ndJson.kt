/*
 * Wraps the LocalToplinkSecond list of TopLink2ndJson.LinkJson entries.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The key is not required, so topLinkList may be null and callers must check it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LocalTopLink2ndJson @JsonCreator constructor(
    @JsonProperty(value = "LocalToplinkSecond", required = false)
    val topLinkList: List<TopLink2ndJson.LinkJson>?
)
