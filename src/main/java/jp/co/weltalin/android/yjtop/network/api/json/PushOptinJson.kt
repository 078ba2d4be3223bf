package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** The push opt-in answer: the ResultSet / Result envelope of the push APIs with the saved status. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PushOptinJson @JsonCreator constructor(
    @param:JsonProperty(value = "ResultSet", required = true) val resultSet: ResultSetJson
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultSetJson @JsonCreator constructor(
        @param:JsonProperty(value = "Result", required = true) val result: ResultJson
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultJson @JsonCreator constructor(
        @param:JsonProperty("Status") val status: String?
    )
}
