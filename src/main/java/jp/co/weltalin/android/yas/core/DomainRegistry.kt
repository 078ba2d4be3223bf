package jp.co.weltalin.android.yas.core

import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The core logger: sends one JSON log line to a project's data set. The log server's address comes
 * from the system property yas.server (tests and the start command point it at their own server).
 * Returns whether the server accepted the line.
 */
class DomainRegistry private constructor() {

    private val client = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()

    fun sendLog(token: String, project: String, dataset: String, json: String): Boolean {
        val base = (System.getProperty("yas.server") ?: DEFAULT_SERVER).trimEnd('/')
        val request = Request.Builder()
            .url("$base/v1/log/$project/$dataset")
            .header("Authorization", "Bearer $token")
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        return runCatching { client.newCall(request).execute().use { it.isSuccessful } }.getOrDefault(false)
    }

    companion object {
        private const val DEFAULT_SERVER = "https://log.yas.example"
        private val shared by lazy { DomainRegistry() }

        @JvmStatic
        fun getInstance(): DomainRegistry = shared
    }
}
