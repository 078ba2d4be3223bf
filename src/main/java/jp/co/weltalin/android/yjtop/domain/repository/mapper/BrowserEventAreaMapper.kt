/*
 * Serializes a BrowserEventArea to a JSON string with Jackson, placing its three fields inside
 * nested detail and area objects.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.api.json.BrowserEventDetailJson
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventArea

/** An area as the detail of a page's custom event: {"detail":{"area":{"areaId","name","address"}}}. */
class BrowserEventAreaMapper : Function<BrowserEventArea, String> {

    /**
     * Each call builds a new ObjectMapper, and a JsonProcessingException from writeValueAsString
     * propagates out of apply.
     */
    override fun apply(area: BrowserEventArea): String = ObjectMapper().writeValueAsString(
        BrowserEventDetailJson(BrowserEventDetailJson.DetailJson(area = BrowserEventDetailJson.AreaJson(area.areaId, area.name, area.address)))
    )
}
