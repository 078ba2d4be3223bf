package jp.co.weltalin.android.yjtop.domain.model

/**
 * One part of the build flavor: the servers the build talks to (BuildConfig.FLAVOR_environment).
 * Its string form is the flavor name; UNKNOWN for any other name.
 */
enum class BuildEnvironment(private val value: String) {
    PRODUCTION("production"),
    UNKNOWN("unknown");

    override fun toString(): String = value

    companion object {
        @JvmStatic
        fun from(value: String?): BuildEnvironment = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
