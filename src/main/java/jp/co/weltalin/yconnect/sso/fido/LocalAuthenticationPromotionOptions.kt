package jp.co.weltalin.yconnect.sso.fido

/**
 * Whether the SDK promotes FIDO registration after login, and how long (seconds) it waits after a
 * promotion before the next.
 */
data class LocalAuthenticationPromotionOptions(val isEnabled: Boolean, val promotionInterval: Long)
