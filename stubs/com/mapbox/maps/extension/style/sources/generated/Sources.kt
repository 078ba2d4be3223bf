// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): a renderer is not rebuilt.
// The style keeps the layers and sources it is given, in order, and draws nothing.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource(sourceId: String) : Source(sourceId) {
    override fun getType() = "geojson"

    fun featureCollection(value: FeatureCollection) = apply { properties["data"] = value.toJson() }

    fun data(json: String) = apply { properties["data"] = json }

    val data: String? get() = properties["data"] as String?
}

class VectorSource(sourceId: String) : Source(sourceId) {
    override fun getType() = "vector"

    fun url(value: String) = apply { properties["url"] = value }

    val url: String? get() = properties["url"] as String?
}

fun geoJsonSource(id: String, block: GeoJsonSource.() -> Unit = {}): GeoJsonSource = GeoJsonSource(id).apply(block)

fun vectorSource(id: String, block: VectorSource.() -> Unit): VectorSource = VectorSource(id).apply(block)

class ImageSource(sourceId: String) : Source(sourceId) {
    override fun getType() = "image"

    /** Corners as [longitude, latitude], clockwise from top-left. */
    fun coordinates(value: List<List<Double>>) = apply { properties["coordinates"] = value }

    @Suppress("UNCHECKED_CAST")
    val coordinates: List<List<Double>>? get() = properties["coordinates"] as List<List<Double>>?
}

fun imageSource(id: String, block: ImageSource.() -> Unit): ImageSource = ImageSource(id).apply(block)
