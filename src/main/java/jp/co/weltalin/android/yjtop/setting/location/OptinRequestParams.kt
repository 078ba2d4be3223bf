package jp.co.weltalin.android.yjtop.setting.location

import android.content.Context

/**
 * The tokens of the location opt-in, kept in the "optin_request_params" preferences: the opt-in
 * token and the request token of the app's API. Both are empty until an opt-in stores them.
 */
class OptinRequestParams(context: Context) {

    private val preferences = context.getSharedPreferences("optin_request_params", Context.MODE_PRIVATE)

    fun getOptinToken(): String = preferences.getString("optin_token", "").orEmpty()

    fun getRequestToken(): String = preferences.getString("request_token", "").orEmpty()
}
