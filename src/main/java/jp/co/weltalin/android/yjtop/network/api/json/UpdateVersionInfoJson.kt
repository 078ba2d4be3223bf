/*
 * Jackson maps the version check response onto these nested classes, ignoring unknown keys. A
 * missing versions list arrives as null. Each entry gives an OS version range as strings with the
 * latest app version, plus optional dialogs that each carry optional buttons. Versions and dates
 * stay plain strings here, so any comparing is left to whoever reads them.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The version check answer: per OS version range, the latest app version and the dialogs
 * (force / preannounce / notice update) to show to older versions, with their buttons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UpdateVersionInfoJson @JsonCreator constructor(
    @param:JsonProperty("versions") val versions: List<VersionJson>?
) {
    /**
     * The range bounds and the latest version are required, while dialogs may be absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class VersionJson @JsonCreator constructor(
        @param:JsonProperty(value = "minOSVersion", required = true) val minOSVersion: String,
        @param:JsonProperty(value = "maxOSVersion", required = true) val maxOSVersion: String,
        @param:JsonProperty(value = "latestAppVersion", required = true) val latestAppVersion: String,
        @param:JsonProperty("dialogs") val dialogs: List<DialogJson>?
    )

    /**
     * Only type is required, and the target versions, texts, start and end dates and buttons may
     * each be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DialogJson @JsonCreator constructor(
        @param:JsonProperty(value = "type", required = true) val type: String,
        @param:JsonProperty("targetAppVersion") val targetAppVersion: String?,
        @param:JsonProperty("targetAppNGVersion") val targetAppNGVersion: String?,
        @param:JsonProperty("title") val title: String?,
        @param:JsonProperty("message") val message: String?,
        @param:JsonProperty("startDate") val startDate: String?,
        @param:JsonProperty("endDate") val endDate: String?,
        @param:JsonProperty("buttons") val buttons: List<ButtonJson>?
    )

    /**
     * Only type is required, and order is read as a string, not a number.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ButtonJson @JsonCreator constructor(
        @param:JsonProperty(value = "type", required = true) val type: String,
        @param:JsonProperty("title") val title: String?,
        @param:JsonProperty("action") val action: String?,
        @param:JsonProperty("order") val order: String?
    )
}
