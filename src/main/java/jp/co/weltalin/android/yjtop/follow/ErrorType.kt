/*
 * Pairs each error state with the message text the screen shows for it.
 */
package jp.co.weltalin.android.yjtop.follow

enum class ErrorType(val text: String) {
    NOT_ERROR(""),
    OFFLINE("インターネット接続がオフラインのようです。"),
    NOT_FOUND("表示できませんでした");
}
