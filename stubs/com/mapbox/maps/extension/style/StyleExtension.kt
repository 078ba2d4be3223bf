// Stand-in for the Mapbox Maps SDK v11 style DSL (com.mapbox.maps.extension.style, served by no registry):
// the style to load, by URI; the stand-in's map loads it at once.
package com.mapbox.maps.extension.style

class StyleExtension(val styleUri: String, val placementTransitions: Boolean) {
    class Builder(private val styleUri: String) {
        private var placementTransitions = true

        fun transition(block: TransitionOptions.Builder.() -> Unit) {
            placementTransitions = TransitionOptions.Builder().apply(block).placementTransitions
        }

        fun build() = StyleExtension(styleUri, placementTransitions)
    }
}

class TransitionOptions {
    class Builder {
        var placementTransitions = true
            private set

        fun enablePlacementTransitions(enabled: Boolean) = apply { placementTransitions = enabled }
    }
}

fun style(styleUri: String, block: StyleExtension.Builder.() -> Unit): StyleExtension =
    StyleExtension.Builder(styleUri).apply(block).build()
