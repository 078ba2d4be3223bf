package jp.co.weltalin.android.yjtop.domain.model

/**
 * The app's ad request settings: the `type` parameter every ad request starts with (the stream's
 * bucket list follows it), and the ad unit of the home's brand panel (the tree holds none: the
 * Application sets it at the start; null hides the panel).
 */
class AdConfig(private val typePrefix: String = "app") {
    fun typePrefix(): String = typePrefix

    var adUnitId: String? = null
}
