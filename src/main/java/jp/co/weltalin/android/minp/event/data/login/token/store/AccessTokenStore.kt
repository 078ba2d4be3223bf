package jp.co.weltalin.android.minp.event.data.login.token.store

/**
 * Events about the access token handed to mini programs.
 */
object AccessTokenStore {
    /** The token was renewed after a login. */
    data class UpdateEvent(val updatedAt: Long)

    fun newUpdateEvent() = UpdateEvent(System.currentTimeMillis())
}
