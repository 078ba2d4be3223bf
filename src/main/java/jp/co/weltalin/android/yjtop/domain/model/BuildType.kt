package jp.co.weltalin.android.yjtop.domain.model

/**
 * One part of the build flavor: the build type (BuildConfig.BUILD_TYPE).
 * Its string form is the flavor name; UNKNOWN for any other name.
 */
enum class BuildType(private val value: String) {
    RELEASE("release"),
    DEBUG("debug"),
    UNKNOWN("unknown");

    override fun toString(): String = value

    companion object {
        @JvmStatic
        fun from(value: String?): BuildType = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
