/*
 * Maps logout type strings to enum constants; from returns null when no value matches exactly.
 */
package jp.co.weltalin.yconnect.sso

enum class LogoutTypeDetail(val value: String) {
    NORMAL("normal"),
    DELETE_ID("delete_id");

    companion object {
        @JvmStatic
        fun from(value: String): LogoutTypeDetail? = values().firstOrNull { it.value == value }
    }
}
