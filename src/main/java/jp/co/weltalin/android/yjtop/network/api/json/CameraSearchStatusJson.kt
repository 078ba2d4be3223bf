/*
 * Jackson model of a camera search status response: an availability flag plus status, info and
 * permission objects, all required. Status and info share the same message and link shape, while
 * permission carries an integer version and a terms string. Every class ignores unknown
 * properties, and a missing required field makes deserialization fail.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CameraSearchStatusJson @JsonCreator constructor(
        @param:JsonProperty(value = "isAvailable", required = true) val isAvailable: Boolean,
        @param:JsonProperty(value = "status", required = true) val status: StatusJson,
        @param:JsonProperty(value = "info", required = true) val info: InfoJson,
        @param:JsonProperty(value = "permission", required = true) val permission: PermissionJson
) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class StatusJson @JsonCreator constructor(
            @param:JsonProperty(value = "message", required = true) val message: String,
            @param:JsonProperty(value = "link", required = true) val link: String
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class InfoJson @JsonCreator constructor(
            @param:JsonProperty(value = "message", required = true) val message: String,
            @param:JsonProperty(value = "link", required = true) val link: String
    )

    /**
     * version is required, so a missing key fails instead of defaulting to zero.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PermissionJson @JsonCreator constructor(
            @param:JsonProperty(value = "version", required = true) val version: Int,
            @param:JsonProperty(value = "terms", required = true) val terms: String
    )
}
