/*
 * Enumerates three constants, each carrying a fixed string value.
 */
package jp.co.weltalin.android.yjtop.domain.model

enum class StbXrecoType(val value: String) {
    TRECO("shpt"),
    URECO("aucu"),
    UNKNOWN("unknown")
}
