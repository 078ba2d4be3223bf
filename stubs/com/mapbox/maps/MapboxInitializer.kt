// Stand-in for the Mapbox Maps SDK v11 start-up initializer (com.mapbox.maps, served by no registry): nothing to load.
package com.mapbox.maps

import android.content.Context
import androidx.startup.Initializer

class MapboxInitializer : Initializer<Boolean> {
    override fun create(context: Context): Boolean = true

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf()
}
