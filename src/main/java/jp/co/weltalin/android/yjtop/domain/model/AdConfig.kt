package jp.co.weltalin.android.yjtop.domain.model

/**
 * The app's ad request settings: the `type` parameter every ad request starts with (the stream's
 * bucket list follows it), whether the stream's ads keep fixed positions, and the ad unit of the home's brand
 * panel (the tree holds none: the Application sets it at the start; null hides the panel).
 */
class AdConfig(private val typePrefix: String = "app", private val fixedPosition: Boolean = false) {
    fun typePrefix(): String = typePrefix

    fun isFixedPosition(): Boolean = fixedPosition

    var adUnitId: String? = null
}
