/*
 * Maps a follow-check response into a list of entries, each pairing an entity id with a follow
 * flag.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class FollowCheckStatusJson @JsonCreator constructor(
    @JsonProperty(value = "entity", required = true)
    val entity: List<EntityJson>
) {

    /**
     * Unknown keys are skipped, but both entity_id and is_follow must be present.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class EntityJson @JsonCreator constructor(
        @JsonProperty(value = "entity_id", required = true)
        val entityId: String,
        @JsonProperty(value = "is_follow", required = true)
        val isFollow: Boolean
    )
}
