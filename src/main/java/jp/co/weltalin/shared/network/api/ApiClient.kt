package jp.co.weltalin.shared.network.api

import io.ktor.client.HttpClient

/**
 * Hands out the HTTP client the login APIs go through.
 */
interface HttpClientProvider {
    fun httpClient(): HttpClient
}

/** The client with the login cookie (network module). */
class ApiClient(private val httpClient: HttpClient) : HttpClientProvider {
    override fun httpClient(): HttpClient = httpClient
}
