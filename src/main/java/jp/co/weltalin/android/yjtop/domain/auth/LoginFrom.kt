/*
 * Declares six login sources, including NOT_LOGGED_IN for no login.
 */
package jp.co.weltalin.android.yjtop.domain.auth

enum class LoginFrom {
    NOT_LOGGED_IN,
    LOGIN_PANEL,
    UPDATE,
    APP_ZERO_TAP,
    CHROME_ZERO_TAP,
    PROMOTION
}
