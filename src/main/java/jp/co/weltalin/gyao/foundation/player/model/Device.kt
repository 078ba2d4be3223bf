package jp.co.weltalin.gyao.foundation.player.model

/**
 * The kind of device the video plays on, as ad requests name it.
 */
enum class Device(val value: String) {
    PHONE("phone"),
    TABLET("tablet")
}
