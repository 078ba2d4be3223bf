/*
 * Jackson binds the body of the online-application result lookup response into these classes
 * through their @JsonCreator constructors, ignoring unknown keys at every level. The classes only
 * hold the result, the optional error list and the retry interval.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * オンライン申し込み：結果照会APIのレスポンス
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class OnlineApplicationReferenceJson @JsonCreator constructor(
        @JsonProperty("result") val result: ResultJson,
        @JsonProperty("errors") val errors: List<ErrorJson>?,
        @JsonProperty("retryInterval") val retryInterval: Int
) {

    /**
     * statusCode is a non-null String, while fileForSignature is nullable, so callers must handle
     * its absence.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultJson @JsonCreator constructor(
            @JsonProperty("statusCode") val statusCode: String,
            @JsonProperty("fileForSignature") val fileForSignature: String?
    )

    /**
     * Each entry of errors is one of these; the errors list itself may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ErrorJson @JsonCreator constructor(
            @JsonProperty("code") val code: String,
            @JsonProperty("message") val message: String
    )
}
