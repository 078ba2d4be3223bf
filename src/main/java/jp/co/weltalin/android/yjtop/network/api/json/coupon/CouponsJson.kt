/*
 * Parses a coupon list in which every constructor parameter is declared nullable. The init blocks
 * then check each parameter, so a missing or null value fails with an IllegalArgumentException
 * naming the field rather than a bare null error. After the checks, the exposed properties are
 * non-nullable.
 */
package jp.co.weltalin.android.yjtop.network.api.json.coupon

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CouponsJson @JsonCreator constructor(
        @JsonProperty("coupons", required = true) coupons: List<CouponsJson.Coupons>?,
        @JsonProperty("hasNext", required = true) hasNext: Boolean?) {
    /**
     * Set once in the init block below. The constructor parameters share these names, so inside
     * init the bare name means the parameter and this. means the property.
     */
    val coupons: List<Coupons>
    val hasNext: Boolean
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Coupons @JsonCreator constructor(
            @JsonProperty("id", required = true) id: String?,
            @JsonProperty("name", required = true) name: String?,
            @JsonProperty("imageUrl", required = true) imageUrl: String?,
            @JsonProperty("url", required = true) url: String?,
            @JsonProperty("brandId", required = true) brandId: String?,
            @JsonProperty("isNew", required = true) isNew: Boolean?,
            @JsonProperty("isEdited", required = true) isEdited: Boolean?) {
        val id: String
        val name: String
        val imageUrl: String
        val url: String
        val brandId: String
        val isNew: Boolean
        val isEdited: Boolean
        init {
            // Each require throws before any assignment, so only the first null field is reported,
            // in the order id, name, imageUrl, url, brandId, isNew, isEdited.
            require(id != null, { "id must not be null" })
            require(name != null, { "name must not be null" })
            require(imageUrl != null, { "imageUrl must not be null" })
            require(url != null, { "url must not be null" })
            require(brandId != null, { "brandId must not be null" })
            require(isNew != null, { "isNew must not be null" })
            require(isEdited != null, { "isEdited must not be null" })

            this.id = id!!
            this.name = name!!
            this.imageUrl = imageUrl!!
            this.url = url!!
            this.brandId = brandId!!
            this.isNew = isNew!!
            this.isEdited = isEdited!!
        }
    }

    init {
        require(coupons != null, { "coupons must not be null" })
        require(hasNext != null, { "hasNext must not be null" })

        // toList copies the incoming list, so this object does not share the list Jackson passed
        // in.
        this.coupons = coupons!!.toList()
        this.hasNext = hasNext!!
    }
}
