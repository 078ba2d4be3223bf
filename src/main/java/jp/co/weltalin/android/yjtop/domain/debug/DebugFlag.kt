/*
 * Enumerates debug flags, each with a private default on/off value.
 */
package jp.co.weltalin.android.yjtop.domain.debug

enum class DebugFlag(private val defaultValue: Boolean) {
    LOCAL_TAB(defaultValue = true),

    TUTORIAL_BALLOON(defaultValue = true);
}
