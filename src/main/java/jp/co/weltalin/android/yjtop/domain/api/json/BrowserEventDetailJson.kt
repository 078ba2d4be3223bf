/*
 * Jackson models for a browser event detail: a required detail object holding an optional area
 * with id, name and address, and an optional loginStatus.
 */
package jp.co.weltalin.android.yjtop.domain.api.json

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

class BrowserEventDetailJson(@param:JsonProperty("detail") val detail: DetailJson) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AreaJson(@JsonProperty("areaId") val areaId: String, @JsonProperty("name") val name: String, @JsonProperty("address") val address: String)

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    class DetailJson(@JsonProperty("area")
                     val area: AreaJson? = null, @JsonProperty("loginStatus")
                     val loginStatus: String? = null)
}
