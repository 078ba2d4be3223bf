// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, served by no registry): a renderer is not rebuilt.
// The style keeps the layers and sources it is given, in order, and draws nothing.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

/** A style source and the properties set on it. */
abstract class Source(val sourceId: String) {
    val properties: MutableMap<String, Any?> = linkedMapOf()

    abstract fun getType(): String
}

fun Style.addSource(source: Source) {
    sources[source.sourceId] = source
}

fun Style.getSource(sourceId: String): Source? = sources[sourceId]

inline fun <reified T : Source> Style.getSourceAs(sourceId: String): T? = getSource(sourceId) as? T
