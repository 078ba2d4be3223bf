package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Completable
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * The device's push registration: the registration server (base address: system property
 * `yjtop.pushUrl`, read for each call) gets the push token with the browser cookie and app
 * version; the last token and the last accepted registration are kept in the `push` preferences.
 */
class PushRepository(
    private val preference: PushPreference,
    private val client: OkHttpClient = OkHttpClient()
) {

    /** Posts the registration; an empty [token] registers the device without one. */
    fun register(token: String, bcookie: String, appVersion: String): Completable = Completable.fromAction {
        val url = System.getProperty(PUSH_URL_PROPERTY, DEFAULT_PUSH_URL).toHttpUrl().newBuilder()
            .addPathSegments("v1/push/register").build()
        val body = FormBody.Builder()
            .add("token", token)
            .add("bcookie", bcookie)
            .add("appver", appVersion)
            .add("os", "android")
            .build()
        client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
        }
    }

    fun getToken(): String = preference.getPushToken()

    fun saveToken(token: String) = preference.setPushToken(token)

    fun getRegistration(): String = preference.getRegistration()

    fun saveRegistration(registration: String) = preference.setRegistration(registration)

    companion object {
        const val PUSH_URL_PROPERTY = "yjtop.pushUrl"
        private const val DEFAULT_PUSH_URL = "https://push.example"
    }
}
