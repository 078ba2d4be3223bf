/*
 * Builds a TyphoonLayerSet from a MapTyphoon and checks that TyphoonModeController adds typhoon
 * layers and their source to a bare Style only while the mode is TYPHOON, and removes them when
 * the mode leaves it. It also checks how the bounds string becomes the controller's corner points.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

import com.mapbox.maps.Style
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.MapTyphoon
import jp.co.weltalin.android.weather.core.radar.map.TyphoonLayerSet
import org.junit.Assert.assertEquals
import org.junit.Test

class TyphoonModeControllerTest {
    @Test
    fun typhoonLayersShowOnlyInTyphoonModeAndFitTheForecastBounds() {
        val layerSet = TyphoonLayerSet.of(MapTyphoon(true, "202601010900", "weather.typhoon1", "120.5,20.0,145.0,40.5"))
        // A MapTyphoon whose flag is false gives the empty set, even with a tile set and a time.
        assertEquals(TyphoonLayerSet.empty(), TyphoonLayerSet.of(MapTyphoon(false, "202601010900", "weather.typhoon1", "")))

        val style = Style("style://radar")
        val controller = TyphoonModeController("style://radar")
        controller.onStyleLoaded(style)
        controller.updateLayerSet(layerSet)
        // The layer set is given while the mode is not yet TYPHOON, so nothing is added until the
        // mode switches.
        assertEquals(0, style.styleLayers.size)

        controller.setRadarMode(RadarMode.TYPHOON)
        // Switching the mode adds 12 layers, plus one source whose id ends in the tile set name.
        assertEquals(12, style.styleLayers.size)
        assertEquals(true, style.styleSourceExists("TYPHOON_SOURCE_weather.typhoon1"))
        // The string "120.5,20.0,145.0,40.5" is read as longitude,latitude pairs: (120.5, 20.0)
        // and (145.0, 40.5).
        assertEquals(listOf(120.5 to 20.0, 145.0 to 40.5), controller.boundsPoints().map { it.longitude() to it.latitude() })

        controller.setRadarMode(RadarMode.RAIN)
        assertEquals(0, style.styleLayers.size)
        assertEquals(false, style.styleSourceExists("TYPHOON_SOURCE_weather.typhoon1"))
    }
}
