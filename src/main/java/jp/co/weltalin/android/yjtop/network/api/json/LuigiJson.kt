/*
 * Jackson model for a list of agenda items, each holding titles, icon, link, answer count, flags,
 * target area and question and category ids. Both levels are data classes, so equality, hashing
 * and copy work from field values. Unknown JSON fields are ignored.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LuigiJson @JsonCreator constructor(
    @JsonProperty(value = "agendas", required = true) val agendas: List<AgendaJson>
) {
    /**
     * All thirteen properties are marked required, so Jackson fails the whole parse if any key is
     * absent. The updateTime and createTime values stay raw strings and are not parsed as dates
     * here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class AgendaJson @JsonCreator constructor(
        @JsonProperty(value = "title", required = true) val title: String,
        @JsonProperty(value = "isNew", required = true) val isNew: Boolean,
        @JsonProperty(value = "updateTime", required = true) val updateTime: String,
        @JsonProperty(value = "iconUrl", required = true) val iconUrl: String,
        @JsonProperty(value = "answerCount", required = true) val answerCount: Int,
        @JsonProperty(value = "url", required = true) val url: String,
        @JsonProperty(value = "createTime", required = true) val createTime: String,
        @JsonProperty(value = "iconName", required = true) val iconName: String,
        @JsonProperty(value = "targetArea", required = true) val targetArea: String,
        @JsonProperty(value = "longTitle", required = true) val longTitle: String,
        @JsonProperty(value = "isOfficial", required = true) val isOfficial: Boolean,
        @JsonProperty(value = "questionId", required = true) val questionId: String,
        @JsonProperty(value = "categoryId", required = true) val categoryId: String
    )
}
