/*
 * Holds a list of locations, each with a link flag and an optional landmark name.
 */
package jp.co.weltalin.android.yjtop.network.api.consts

data class UpdateLocationsBody(
    val locations: List<Location>
) {
    data class Location(
        val jis: String,
        val linkFlag: Boolean,
        val landmarkName: String?
    )
}
