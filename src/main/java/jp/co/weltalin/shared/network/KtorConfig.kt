package jp.co.weltalin.shared.network

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Settings both HTTP clients share: JSON bodies (fields the app does not know are skipped) and an
 * error for any non-2xx answer.
 */
fun HttpClientConfig<*>.applyCommonKtorConfig() {
    expectSuccess = true
    install(ContentNegotiation) {
        json(Json { ignoreUnknownKeys = true })
    }
}
