package jp.co.weltalin.android.yjtop.domain.auth

import jp.co.weltalin.yconnect.sso.LoginNotificationListener

/**
 * Told of the outcome of one login or logout flow started through the LoginService; every
 * callback is optional.
 */
open class LoginListener : LoginNotificationListener
