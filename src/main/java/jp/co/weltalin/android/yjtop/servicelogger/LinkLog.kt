package jp.co.weltalin.android.yjtop.servicelogger

/**
 * One link of a screen, as view and click logs name it: section, link name and position, with
 * optional parameters.
 */
data class LinkLog @JvmOverloads constructor(
    val sec: String,
    val slk: String,
    val pos: String = "0",
    val params: Map<String, String> = emptyMap()
)

/**
 * One event log: its name and parameters.
 */
data class CustomEvent @JvmOverloads constructor(
    val name: String,
    val params: Map<String, String> = emptyMap()
)
