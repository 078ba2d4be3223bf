// Stand-in for the Mapbox Maps SDK v11 location puck (com.mapbox.maps.plugin, served by no registry): a plain value.
package com.mapbox.maps.plugin

import com.mapbox.maps.ImageHolder

data class LocationPuck2D(
    val topImage: ImageHolder? = null,
    val bearingImage: ImageHolder? = null,
    val shadowImage: ImageHolder? = null,
)
