/*
 * Describes the reverse-geocoder JSON reply that Moshi binds to: a list of features, each carrying
 * a country code and a list of address elements, with a generated adapter for every class. Every
 * class is Serializable with an explicit serialVersionUID, so Java serialization checks against
 * that fixed value rather than one computed from the class shape.
 */
package jp.co.weltalin.android.weather.data.geocoder

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Feature may be missing or null in the JSON, so code reading it must handle a null list as well
 * as an empty one.
 */
@JsonClass(generateAdapter = true)
data class ReverseGeocoderResponse(
    @Json(name = "Feature")
    val feature: List<Feature>?,
) : Serializable {
    @JsonClass(generateAdapter = true)
    data class Feature(
        @Json(name = "Property")
        val property: Property,
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * Country is required, and the generated adapter fails on a missing or null value, but
     * AddressElement may be absent.
     */
    @JsonClass(generateAdapter = true)
    data class Property(
        @Json(name = "Country")
        val country: Country,
        @Json(name = "AddressElement")
        val addressElement: List<AddressElement>?,
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    @JsonClass(generateAdapter = true)
    data class Country(
        @Json(name = "Code")
        val code: String,
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * Name and Kana must be present and non-null for parsing to succeed, while Level and Code may
     * be missing or null.
     */
    @JsonClass(generateAdapter = true)
    data class AddressElement(
        @Json(name = "Name")
        val name: String,
        @Json(name = "Kana")
        val kana: String,
        @Json(name = "Level")
        val level: String?,
        @Json(name = "Code")
        val code: String?,
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
