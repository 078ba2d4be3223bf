/*
 * Immutable value that Jackson builds from JSON through the annotated constructor. contentId,
 * mediaId and title are all required, so a payload missing any of them fails.
 */
package jp.co.weltalin.android.yjtop.domain.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class FinanceCpLog
@JsonCreator
constructor(
        @JsonProperty(value = "contentId", required = true)
        val contentId: String,
        @JsonProperty(value = "mediaId", required = true)
        val mediaId: String,
        @JsonProperty(value = "title", required = true)
        val title: String)
