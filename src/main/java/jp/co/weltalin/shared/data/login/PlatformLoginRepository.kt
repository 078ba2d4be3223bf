package jp.co.weltalin.shared.data.login

/**
 * The app's login state as the shared module sees it; the app implements it over its LoginService.
 */
interface PlatformLoginRepository {
    fun isLoggedIn(): Boolean

    /** Throws [jp.co.weltalin.shared.network.TokenExpiredException] when the token has expired. */
    fun logout()

    fun userId(): String

    fun isPremium(): Boolean

    suspend fun guid(): String

    fun cookie(): String

    /** The salted hash of [guid], or "" when it cannot be made. */
    suspend fun guidHash(): String
}
