/*
 * Checks how LayerSet picks its current frame, and how RainModeController keeps rain fill layers
 * on a bare Style with no map view. The controller is given a mode, then the loaded style, then a
 * layer set. The test then moves the slider and switches the mode, reading the layer ids and fill
 * opacity from the style after each step.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.controller

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.core.radar.map.MapLayer
import org.junit.Assert.assertEquals
import org.junit.Test

class RainModeControllerTest {
    private val times = listOf("202601010850", "202601010855", "202601010900", "202601010905", "202601010910")
    /**
     * Observation 0902 falls between 0900 and 0905, so the current frame is 0900, at index 2: the
     * last frame not after the observation.
     */
    private val layerSet = LayerSet.of("202601010902", times.reversed().map { MapLayer(it, "tiles.$it", "rain$it") })

    private fun rainLayers(style: Style) = style.styleLayers.map { it.id }.filter { it.startsWith("RAIN_LAYER") }

    private fun opacity(style: Style, time: String) = style.getLayerAs<FillLayer>("RAIN_LAYER_${time}_rain$time")?.fillOpacity

    @Test
    fun nowIsTheLastFrameNotAfterTheObservation() {
        assertEquals(2, layerSet.currentIndex)
        assertEquals(times, layerSet.list.map { it.time })
        // With no frames at all, of() returns the OFF constant, whatever the observation time.
        assertEquals(LayerSet.OFF, LayerSet.of("202601010900", emptyList()))
    }

    @Test
    fun keepsThreeFramesAroundTheSliderAndShowsOnlyTheSelectedOne() {
        val style = Style("style://radar")
        // The anchor layer is added before the controller runs, so the rain layers have a layer to
        // go beneath.
        style.addLayer(fillLayer("yj_weather_rainradar_anchor", "base") {})
        val controller = RainModeController("style://radar")
        controller.setRadarMode(RadarMode.RAIN)
        controller.onStyleLoaded(style)
        controller.setLayerSet(layerSet)

        // Three frames around index 2 are kept: 0855, 0900 and 0905. Only the selected 0900 frame
        // is visible, at 0.5, and its neighbour 0855 stays at 0.0.
        assertEquals(3, rainLayers(style).size)
        assertEquals(0.5, opacity(style, "202601010900"))
        assertEquals(0.0, opacity(style, "202601010855"))
        // Rain layers lie below the anchor of the style.
        val ids = style.styleLayers.map { it.id }
        assertEquals(true, rainLayers(style).all { ids.indexOf(it) < ids.indexOf("yj_weather_rainradar_anchor") })

        // Offset 2 from index 2 reaches index 4 (0910), the last frame. The window is cut off at
        // the end of the list, so only 0905 and 0910 remain, and 0855 is removed, so its opacity
        // reads null.
        controller.setTimeOffset(2)
        assertEquals(2, rainLayers(style).size)
        assertEquals(0.5, opacity(style, "202601010910"))
        assertEquals(null, opacity(style, "202601010855"))

        controller.setRadarMode(RadarMode.WIND)
        // Leaving rain mode removes every rain layer and also the RAINBAND_SOURCE source.
        assertEquals(emptyList<String>(), rainLayers(style))
        assertEquals(false, style.styleSourceExists("RAINBAND_SOURCE"))
    }
}
