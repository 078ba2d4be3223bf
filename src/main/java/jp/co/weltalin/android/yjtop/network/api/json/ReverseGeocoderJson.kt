/*
 * Parses a reverse-geocoding JSON response through Jackson into nested read-only holders and
 * validates input in each constructor. Jackson builds the inner types first, because they are
 * constructor arguments, so an exception from any init block fails the whole parse and no partial
 * object is returned. A key marked required must be present, and the init blocks also reject an
 * explicit null, so those fields are non-null on any built instance even though their types stay
 * nullable. Unknown keys are ignored at every level.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ReverseGeocoderJson @JsonCreator constructor(
    @JsonProperty("ResultInfo", required = true) val resultInfo: ResultInfoJson?,
    @JsonProperty("Feature") featureList: List<FeatureJson>?
) {

    /**
     * resultInfo keeps its nullable type, but this check makes sure it is non-null after
     * construction, because a "ResultInfo": null value passes Jackson's presence check and is
     * rejected only here.
     */
    init {
        require(resultInfo != null) { "resultInfoJson must not be null" }
    }

    /**
     * A missing or null "Feature" becomes an empty list, and a present one is copied into a new
     * ArrayList, so callers never need a null check and do not hold the list Jackson passed in.
     */
    val featureList: List<FeatureJson> = if (featureList == null) emptyList() else ArrayList(featureList)

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultInfoJson @JsonCreator constructor(
        @JsonProperty("Count", required = true) val count: String?,
        @JsonProperty("Total", required = true) val total: String?,
        @JsonProperty("Start", required = true) val start: String?,
        @JsonProperty("Latency", required = true) val latency: Number?,
        @JsonProperty("Status", required = true) val status: Int?,
        @JsonProperty("Description", required = true) val description: String?,
        @JsonProperty("Copyright", required = true) val copyright: String?
    ) {
        // Every field is required, so each one is checked; latency is a Number, so both integer
        // and decimal JSON values are accepted.
        init {
            requireNotNull(count) { "countJson must not be null" }
            requireNotNull(total) { "totalJson must not be null" }
            requireNotNull(start) { "startJson must not be null" }
            requireNotNull(latency) { "latencyJson must not be null" }
            requireNotNull(status) { "statusJson must not be null" }
            requireNotNull(description) { "descriptionJson must not be null" }
            requireNotNull(copyright) { "copyrightJson must not be null" }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FeatureJson @JsonCreator constructor(
        @JsonProperty("Property", required = true) val property: PropertyJson?,
        @JsonProperty("Geometry", required = true) val geometry: GeometryJson?
    ) {
        init {
            requireNotNull(property) { "propertyJson must not be null" }
            requireNotNull(geometry) { "geometryJson must not be null" }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PropertyJson @JsonCreator constructor(
        @JsonProperty("Country", required = true) val country: CountryJson?,
        @JsonProperty("Address", required = true) val address: String?,
        @JsonProperty("AddressElement") addressElementList: List<AddressElementJson>?,
        @JsonProperty("Building") val buildingList: List<BuildingJson>?
    ) {
        /**
         * Only country and address are enforced; buildingList is kept as given and may be null,
         * unlike addressElementList below.
         */
        init {
            requireNotNull(country) { "countryJson must not be null" }
            requireNotNull(address) { "addressJson must not be null" }
        }

        val addressElementList: List<AddressElementJson> =
            if (addressElementList == null) emptyList() else ArrayList(addressElementList)
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CountryJson @JsonCreator constructor(
        @JsonProperty("Code", required = true) val code: String?,
        @JsonProperty("Name", required = true) val name: String?
    ) {
        init {
            requireNotNull(code) { "codeJson must not be null" }
            requireNotNull(name) { "country nameJson must not be null" }
        }
    }

    /**
     * Every key is optional and nothing is checked, so any field may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class BuildingJson @JsonCreator constructor(
        @JsonProperty("Id") val id: String?,
        @JsonProperty("Name") val name: String?,
        @JsonProperty("Floor") val floor: String?,
        @JsonProperty("Area") val area: String?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AddressElementJson @JsonCreator constructor(
        @JsonProperty("Name", required = true) val name: String?,
        @JsonProperty("Kana", required = true) val kana: String?,
        @JsonProperty("Level") val level: String?,
        @JsonProperty("Code") val code: String?
    ) {
        /**
         * name and code are enforced only for the "prefecture" and "city" levels, and there empty
         * strings fail as well as null. For example, level "city" with Code "" fails, while any
         * other level, or no level at all, accepts a null or empty name and code.
         */
        init {
            requireNotNull(kana) { "kanaJson must not be null" }
            if (level == "prefecture" || level == "city") {
                require(!name.isNullOrEmpty()) { "nameJson must not be null" }
                require(!code.isNullOrEmpty()) { "codeJson must not be null" }
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GeometryJson @JsonCreator constructor(
        @JsonProperty("Type", required = true) val type: String?,
        @JsonProperty("Coordinates", required = true) val coodinates: String?
    ) {
        init {
            requireNotNull(type) { "typeJson must not be null" }
            // The coordinate string must contain a comma, so "1.5,2.5" passes while "1.5" or null
            // fails; nothing else about its format is checked.
            require(coodinates != null && coodinates.contains(",")) { "coodinatesJson must not be null" }
        }
    }
}
