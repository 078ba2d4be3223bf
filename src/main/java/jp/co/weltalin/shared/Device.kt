package jp.co.weltalin.shared

/**
 * 端末
 */
enum class Device {
    /** タブレット */
    TABLET,

    /** スマートフォン */
    SMARTPHONE
}
