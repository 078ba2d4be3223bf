package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** The recovery server's answer on a device's recovery request: `{"Status": {"RecoveryStatus": "1"}}`. */
@JsonIgnoreProperties(ignoreUnknown = true)
class BookmarkRecoveryStatusJson(@JsonProperty(value = "Status", required = true) val status: StatusJson) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class StatusJson(@JsonProperty(value = "RecoveryStatus", required = true) val recoveryStatus: String)
}
