/*
 * Registers two Koin singleton Ktor clients on the OkHttp engine, told apart by qualifier, plus an
 * ApiClient. Both clients share the in-memory HttpCache storage, configureOkHttp's timeouts and
 * user agent, and applyCommonKtorConfig. Only the configured one adds the app header interceptor
 * and authenticator, and ApiClient is built on it.
 */
package jp.co.weltalin.shared.network.di

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.cache.HttpCache
import jp.co.weltalin.shared.AppConfig
import jp.co.weltalin.shared.network.AppHeadersInterceptor
import jp.co.weltalin.shared.network.AppRequestInterceptor
import jp.co.weltalin.shared.network.UserAgentPlugin
import jp.co.weltalin.shared.network.api.ApiClient
import jp.co.weltalin.shared.network.applyCommonKtorConfig
import jp.co.weltalin.shared.network.cachestorage.OnMemoryCacheStorage
import jp.co.weltalin.shared.network.NetworkLoggingInterceptor
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import java.util.concurrent.TimeUnit

fun networkModule(): Module = module {
    single<HttpClient>(KTOR_CLIENT_DEFAULT_QUALIFIER) {
        HttpClient(OkHttp) {
            install(HttpCache) {
                privateStorage(get<OnMemoryCacheStorage>())
            }
            engine {
                config {
                    configureOkHttp(this, get<AppConfig>().userAgent)
                }
            }
            applyCommonKtorConfig()
        }
    }

    single<HttpClient>(KTOR_CLIENT_CONFIGURED_QUALIFIER) {
        val config = get<AppConfig>()
        HttpClient(OkHttp) {
            install(HttpCache) {
                privateStorage(get<OnMemoryCacheStorage>())
            }
            engine {
                // this.config is required here because the local config above shadows the engine's
                // config block.
                this.config {
                    configureOkHttp(this, config.userAgent)
                    // This is added after UserAgentPlugin from configureOkHttp, so it runs second
                    // among the application interceptors.
                    addInterceptor(AppHeadersInterceptor(config))
                    authenticator(AppRequestInterceptor(config))
                }
            }

            applyCommonKtorConfig()
        }
    }

    single<ApiClient> {
        val httpClient = get<HttpClient>(qualifier = KTOR_CLIENT_CONFIGURED_QUALIFIER)

        // 実装したApiClientのインスタンスを生成
        ApiClient(httpClient)
    }
}

internal fun configureOkHttp(builder: OkHttpClient.Builder, userAgent: String) {
    builder.applyOkHttpConfig(userAgent)
}

private fun OkHttpClient.Builder.applyOkHttpConfig(userAgent: String) {
    // タイムアウト
    this.connectTimeout(10, TimeUnit.SECONDS)
    this.readTimeout(10, TimeUnit.SECONDS)
    this.writeTimeout(10, TimeUnit.SECONDS)

    // This turns off OkHttp's own disk cache, so caching is left to Ktor's HttpCache with
    // in-memory storage.
    this.cache(null)
    // インターセプター追加
    this.addInterceptor(UserAgentPlugin(userAgent))

    // As a network interceptor, it sees each request after all application interceptors have run.
    this.addNetworkInterceptor(NetworkLoggingInterceptor())
}
