package jp.co.weltalin.android.yjtop.setting.location

import android.content.Context
import jp.co.weltalin.android.yjtop.common.location.LocationConsentStore

/**
 * The tokens of the location opt-in, kept in the "optin_request_params" preferences: the opt-in
 * token and the request token of the app's API. Both are empty until an opt-in stores them.
 * Also the location consent as the server last took it (`optin_state`: 1 opted in, 2 opted out,
 * none yet); listeners hear of its changes through [LocationConsentStore].
 */
class OptinRequestParams(context: Context) {

    private val preferences = context.getSharedPreferences("optin_request_params", Context.MODE_PRIVATE)

    fun getOptinToken(): String = preferences.getString("optin_token", "").orEmpty()

    fun getRequestToken(): String = preferences.getString("request_token", "").orEmpty()

    fun isOptedIn(): Boolean = preferences.getInt(KEY_STATE, 0) == 1

    fun isOptedOut(): Boolean = preferences.getInt(KEY_STATE, 0) == 2

    fun setOptedIn() = preferences.edit().putInt(KEY_STATE, 1).apply()

    fun setOptedOut() = preferences.edit().putInt(KEY_STATE, 2).apply()

    fun register(listener: LocationChangeListener) = LocationConsentStore.addListener(listener)

    fun unregister(listener: LocationChangeListener) = LocationConsentStore.removeListener(listener)

    private companion object {
        const val KEY_STATE = "optin_state"
    }
}
