/*
 * Models the user's location list, with Jackson annotations for reading each Location from JSON.
 * The derived getters all build on mainLocation and return it only while isRegistered is true.
 */
package jp.co.weltalin.android.yjtop.domain.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class Locations(
    val isRegistered: Boolean,
    val locationList: List<Location>
) : Serializable {

    /**
     * Extra JSON fields are skipped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Location(
        @JsonProperty("jis")
        val jis: String,
        @JsonProperty("areaName")
        val areaName: String,
        @JsonProperty("landmarkName")
        val landmarkName: String?,
        @JsonProperty("linkFlag")
        val linkFlag: Boolean
    ) : Serializable

    // The first registered location flagged as linked.
    val mainLocation: Location?
        get() = if (isRegistered) locationList.find { it.linkFlag } else null

    val mainAreaName: String
        get() = mainLocation?.areaName.orEmpty()

    val mainLandmarkName: String?
        get() = mainLocation?.landmarkName

    /**
     * Empty string when no location is registered and flagged as linked.
     */
    val mainJis: String
        get() = mainLocation?.jis.orEmpty()

    val mainRegionCode: RegionCode?
        get() = RegionCode.create(mainJis)

    /**
     * Gives an empty list when unregistered, even if locationList holds entries.
     */
    val registeredLocationList: List<Location>
        get() = if (isRegistered) locationList else emptyList()
}
