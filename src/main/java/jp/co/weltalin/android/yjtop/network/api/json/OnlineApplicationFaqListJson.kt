package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * FAQ APIのレスポンス
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class OnlineApplicationFaqListJson @JsonCreator constructor(
        @JsonProperty("content") content: List<ContentJson>?
) {

    /**
     * FAQのリスト
     */
    val contents: List<ContentJson> = content ?: listOf()

    /**
     * FAQ
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ContentJson @JsonCreator constructor(
            @JsonProperty(value = "code", required = true) val code: String,
            @JsonProperty(value = "question", required = true) val question: String,
            @JsonProperty(value = "answer", required = true) val answer: String
    )
}
