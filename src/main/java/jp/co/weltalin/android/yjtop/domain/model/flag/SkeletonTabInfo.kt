/*
 * A tab definition that Jackson builds from JSON, ignoring unknown properties. Construction throws
 * IllegalArgumentException for any missing or invalid field, so every instance has a non-empty id,
 * title and contentsUrl.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory

@JsonIgnoreProperties(ignoreUnknown = true)
class SkeletonTabInfo @JsonCreator constructor(@param:JsonProperty("id") id: String?,
                                               @param:JsonProperty("title") title: String?,
                                               @param:JsonProperty("contentsUrl") contentsUrl: String?,
                                               @param:JsonProperty("cacheTimeSec") val cacheTimeSec: Int,
                                               @param:JsonProperty("prevPosition") val prevPosition: String?) : Serializable {

    val id: String
    val title: String
    val contentsUrl: String

    init {
        if (id.isNullOrEmpty()) throw IllegalArgumentException("id must not be empty")
        // Runs after the emptiness check, so from never receives a null or empty id. The id must
        // map to a Skeleton category.
        if (StreamCategory.from(id) !is StreamCategory.Skeleton) throw IllegalArgumentException("id must be convertible to Skeleton class")
        if (title.isNullOrEmpty()) throw IllegalArgumentException("title must not be empty")
        if (contentsUrl.isNullOrEmpty()) throw IllegalArgumentException("contentsUrl must not be empty")
        // Zero is rejected too, so cacheTimeSec must be 1 or more.
        if (cacheTimeSec <= 0) throw IllegalArgumentException("cacheTime must not be negative")

        // The earlier checks smart-cast the nullable parameters to String here.
        this.id = id
        this.title = title
        this.contentsUrl = contentsUrl
    }
}
