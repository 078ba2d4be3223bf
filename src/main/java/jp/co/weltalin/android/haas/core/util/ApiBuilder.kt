/*
 * Builds a Retrofit client whose OkHttp stack logs every call through NetworkLoggingInterceptor
 * and then applies an optional caller block, with JSON handled by the shared OBJECT_MAPPER and
 * coroutine call adapters.
 */
package jp.co.weltalin.android.haas.core.util

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiBuilder private constructor() {
    companion object {
        fun build(baseUrl: String, customBlock: (OkHttpClient.Builder.() -> Unit)? = null): Retrofit {
            // Server address setting: system property haas.baseUrl (tests, start command) replaces the built-in host.
            val baseUrl = System.getProperty("haas.baseUrl") ?: baseUrl
            val builder = OkHttpClient.Builder()
                .addInterceptor(NetworkLoggingInterceptor())
            // The caller block runs after the logging interceptor is added, so its own
            // interceptors come later in the chain.
            customBlock?.let { builder.it() }
            val client = builder.build()

            // Retrofit requires a base URL path ending in a slash, so "host/api" becomes
            // "host/api/".
            val url = when {
                baseUrl.endsWith("/") -> baseUrl
                else -> baseUrl + "/"
            }
            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(MoshiConverterFactory.create(OBJECT_MAPPER))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(client)
                .build()
        }
    }
}
