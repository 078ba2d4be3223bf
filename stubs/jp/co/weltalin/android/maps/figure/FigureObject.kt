// Stand-in for the maker's map SDK: things drawn on the map (markers and groups of them).
package jp.co.weltalin.android.maps.figure

import android.graphics.Bitmap
import jp.co.weltalin.android.maps.LatLng

open class FigureObject

/** A marker at a point with an icon. */
open class MarkerBeacon(var latLng: LatLng, var icon: Bitmap? = null) : FigureObject() {
    fun animateMove(latLng: LatLng) {
        this.latLng = latLng
    }
}

class FigureGroup : FigureObject() {
    val figures = mutableListOf<FigureObject>()
}
