package jp.co.weltalin.shared.di

import cu.a_2
import cu.b_2

import jp.co.weltalin.shared.AppConfig
import jp.co.weltalin.shared.data.di.dataModule
import jp.co.weltalin.shared.datastore.di.dataStoreModule
import jp.co.weltalin.shared.libraries.di.createLibrariesModule
import jp.co.weltalin.shared.network.api.ApiClient
import jp.co.weltalin.shared.network.api.ApiClient2
import jp.co.weltalin.shared.network.api.ApiService
import jp.co.weltalin.shared.network.api.KtorYJAppApi
import jp.co.weltalin.shared.network.api.KtorYJAppAuthApi
import jp.co.weltalin.shared.network.cachestorage.OnMemoryCacheStorage
import jp.co.weltalin.shared.network.di.createNetworkModule
import jp.co.weltalin.shared.network.di.HttpClientQualifiers

/**
 * Private and exposed only through the accessor functions below, so every lookup shares this one
 * value instead of repeating the name string.
 */
private val networkDispatcherQualifier: a_2 = b_2.b("networkDispatcher")

private val defaultDispatcherQualifier: a_2 = b_2.b("defaultDispatcher")

private fun createModules(appConfig: AppConfig): List<zt.a_2> =
    listOf(
        createCoroutineDispatchersModule(),
        createCommonModule(appConfig),
        createNetworkModule(),
        dataStoreModule(),
        dataModule(appConfig),
        createLibrariesModule(),
    )

private fun createCommonModule(appConfig: AppConfig) =
    eu.b_2.b {
        single<AppConfig> { appConfig }
        single<OnMemoryCacheStorage> {
            OnMemoryCacheStorage(
                debug = get<AppConfig>().isDebug,
            )
        }
        // Each definition below is also registered under its secondary type
        eu.a_2.a(
            single<KtorYJAppApi> {
                KtorYJAppApi(
                    httpClient = get(HttpClientQualifiers.httpClientQualifier),
                    appConfig = get<AppConfig>(),
                )
            },
            ApiClient2::class,
        )
        eu.a_2.a(
            single<KtorYJAppAuthApi> {
                // Resolves ApiClient from the container; no ApiClient is declared in this module,
                // so another loaded module has to provide one.
                KtorYJAppAuthApi(get<ApiClient>(), get<AppConfig>())
            },
            ApiService::class,
        )
        eu.a_2.a(single<wr.b_2> { wr.b_2() }, wr.a_2::class)
    }

fun createDefaultDispatcherQualifier() = defaultDispatcherQualifier

fun createNetworkDispatcherQualifier() = networkDispatcherQualifier

fun startKoin(
    appConfig: AppConfig,
    appDeclaration: ut.b_2.() -> Unit,
) {
    wt.a_2.a {
        // The caller's declaration is applied before the shared modules are passed in.
        appDeclaration(this)
        d(createModules(appConfig))
    }
}
