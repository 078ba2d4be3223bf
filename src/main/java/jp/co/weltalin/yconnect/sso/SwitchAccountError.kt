/*
 * Reasons why switching to another stored account is refused, each with a message.
 */
package jp.co.weltalin.yconnect.sso

enum class SwitchAccountError(val msg: String) {
    NOT_LOGGED_IN("the account is not logged in"),
    TOKEN_EXPIRED("the account's login has expired")
}
