/*
 * Parses a discovery response whose "results" object maps each key to a tool name plus weather
 * labels, bottom-right icons and horoscopes. Labels and icons carry key/value log options. Unknown
 * fields are ignored at every level. Results go through the private deserializer, so a bad results
 * value becomes an empty map while the rest of the document still parses.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonIgnoreProperties(ignoreUnknown = true)
data class DiscoveryJson @JsonCreator constructor(

    /**
     * Deserialize to an empty map if error.
     */
    @JsonProperty("results")
    @JsonDeserialize(using = DiscoveryJsonDeserializer::class)
    val results: Map<String, ResultJson>
) {
    /**
     * Every field is a non-null Kotlin type, so a missing or null field fails construction. Inside
     * results, that failure is caught below and drops every entry, not just this one.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ResultJson @JsonCreator constructor(

        @JsonProperty("toolName")
        val toolName: String,

        @JsonProperty("bottomWeatherLabels")
        val bottomWeatherLabels: List<BottomWeatherLabelJson>,

        @JsonProperty("bottomRightIcons")
        val bottomRightIcons: List<BottomRightIconJson>,

        @JsonProperty("horoscopes")
        val horoscopes: List<HoroscopeJson>
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class BottomWeatherLabelJson @JsonCreator constructor(

        @JsonProperty("imageUrl")
        val imageUrl: String,

        @JsonProperty("darkModeImageUrl")
        val darkModeImageUrl: String,

        @JsonProperty("message")
        val message: String,

        @JsonProperty("priority")
        val priority: Int,

        @JsonProperty("logOptions")
        val logOptions: List<LogOptionJson>
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class BottomRightIconJson @JsonCreator constructor(

        @JsonProperty("imageUrl")
        val imageUrl: String,

        @JsonProperty("darkModeImageUrl")
        val darkModeImageUrl: String,

        @JsonProperty("priority")
        val priority: Int,

        @JsonProperty("logOptions")
        val logOptions: List<LogOptionJson>
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class LogOptionJson @JsonCreator constructor(

        @JsonProperty("key")
        val key: String,

        @JsonProperty("value")
        val value: String
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class HoroscopeJson @JsonCreator constructor(

        @JsonProperty("id")
        val id: Int,

        @JsonProperty("url")
        val url: String,

        @JsonProperty("score")
        val score: String
    )

    private class DiscoveryJsonDeserializer : JsonDeserializer<Map<String, ResultJson>?>() {
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Map<String, ResultJson>? {
            // The entry context and token are kept so that, on failure, the parser can be wound
            // forward to the end of the value it started in.
            val startContext = p.parsingContext
            val startToken: JsonToken? = p.currentToken
            try {
                // A new default-configured ObjectMapper reads the map from the parser's current
                // token.
                return ObjectMapper().readValue(p, object : TypeReference<Map<String, ResultJson>>() {})
            } catch (e: Throwable) {
                // Only a value opened by { or [ spans several tokens. Reading on until the context
                // returns to the one enclosing the start leaves the parser after the matching
                // close. For results {"a": {}}, the missing toolName fails, the loop reads through
                // both braces, and the outer parse resumes at the next field.
                if (startToken?.isStructStart == true) {
                    while (p.parsingContext !== startContext.parent) {
                        // A null token means end of input, so truncated input stops the loop.
                        if (p.nextToken() == null) break
                    }
                }
                // A failing scalar also lands here; it is one token and needs no skipping.
                return mapOf()
            }
        }
    }
}
