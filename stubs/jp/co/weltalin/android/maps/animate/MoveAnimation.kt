// Stand-in for the maker's map SDK: a camera move to a point over a duration.
package jp.co.weltalin.android.maps.animate

import jp.co.weltalin.android.maps.LatLng

data class MoveAnimation(val latLng: LatLng, val durationMs: Int)
