package jp.co.weltalin.android.yjtop.domain.model

/**
 * One part of the build flavor: the store the app is distributed through (BuildConfig.FLAVOR_distribution).
 * Its string form is the flavor name; UNKNOWN for any other name.
 */
enum class BuildDistribution(private val value: String) {
    GOOGLEPLAY("googleplay"),
    UNKNOWN("unknown");

    override fun toString(): String = value

    companion object {
        @JvmStatic
        fun from(value: String?): BuildDistribution = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
