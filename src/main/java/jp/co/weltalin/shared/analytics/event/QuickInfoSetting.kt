/*
 * Gives each quick-info setting state the lowercase string value it carries.
 */
package jp.co.weltalin.shared.analytics.event

enum class QuickInfoSetting(
    val value: String
) {
    SET("set"),
    UNSET("unset"),
    LINK("link");
}
