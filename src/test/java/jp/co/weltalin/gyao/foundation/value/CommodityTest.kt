/*
 * Checks that Commodity.from turns a JSON array into commodities: known type strings map to enum
 * values, image objects become Image values and offset timestamps become LocalDateTime, while an
 * unknown type, missing images and an unparseable date fall back to UNKNOWN, an empty list and
 * null.
 */
package jp.co.weltalin.gyao.foundation.value

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.threeten.bp.LocalDateTime

class CommodityTest {

    @Test
    fun readsCommoditiesWithImagesAndExpiry() {
        val list = Commodity.from(JSONArray("""[
            {"title":"見放題","id":"c1","type":"subscription","webUrl":"https://w.example/c1",
             "images":[{"width":640,"height":360,"url":"https://i.example/a.jpg"}],"expirationDate":"2026-12-31T23:59:00+09:00"},
            {"title":"?","id":"c2","type":"other","expirationDate":"soon"}]""".trimIndent()))

        assertEquals(Commodity.Type.SUBSCRIPTION, list[0].type)
        assertEquals(listOf(Image(640, 360, "https://i.example/a.jpg")), list[0].images)
        assertEquals(LocalDateTime.of(2026, 12, 31, 23, 59), list[0].expirationDate)
        assertEquals(Commodity.Type.UNKNOWN, list[1].type)
        assertEquals(emptyList<Image>(), list[1].images)
        // "soon" is not a date, so the field is null and the parse does not throw.
        assertNull(list[1].expirationDate)
    }
}
