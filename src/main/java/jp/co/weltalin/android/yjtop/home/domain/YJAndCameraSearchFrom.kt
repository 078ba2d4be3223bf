/*
 * Values passed as the fr launch-source parameter.
 */
package jp.co.weltalin.android.yjtop.home.domain

/**
 * 起動元を表すfrパラメータの値
 */
enum class YJAndCameraSearchFrom(
    val fr: String
) {
    FROM_WIDGET("wdt_home"),
    FROM_SHORTCUT("shortcut"),
    FROM_UNKNOWN("other")
}
