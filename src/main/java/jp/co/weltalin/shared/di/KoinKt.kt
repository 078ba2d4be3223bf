/*
 * Builds the app's Koin dependency graph from an AppConfig and starts the global Koin context.
 * startKoin runs the caller's declaration block, then loads the modules from createModules:
 * dispatchers, common, network, data store, data and libraries. The common module registers the
 * config itself and singletons that read from it. Dispatcher qualifiers are reachable through
 * public getters.
 */
package jp.co.weltalin.shared.di

import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

import jp.co.weltalin.shared.AppConfig
import jp.co.weltalin.shared.data.di.dataModule
import jp.co.weltalin.shared.datastore.di.dataStoreModule
import jp.co.weltalin.shared.datetime.DateTimeProvider
import jp.co.weltalin.shared.datetime.DefaultDateTimeProvider
import jp.co.weltalin.shared.libraries.di.librariesModule
import jp.co.weltalin.shared.network.api.ApiClient
import jp.co.weltalin.shared.network.api.AuthApi
import jp.co.weltalin.shared.network.api.HomeNoticeApi
import jp.co.weltalin.shared.network.api.KtorYJAppApi
import jp.co.weltalin.shared.network.api.KtorYJAppAuthApi
import jp.co.weltalin.shared.network.cachestorage.OnMemoryCacheStorage
import jp.co.weltalin.shared.network.di.KTOR_CLIENT_DEFAULT_QUALIFIER
import jp.co.weltalin.shared.network.di.networkModule

/**
 * Named qualifier that tells this binding apart from others of the same type; callers reach it
 * through getNetworkDispatcherQualifier.
 */
private val networkDispatcherQualifier: Qualifier = named("networkDispatcher")

private val defaultDispatcherQualifier: Qualifier = named("defaultDispatcher")

/**
 * Single definitions resolve lazily on first get, so a module can use bindings from any other
 * module in this list.
 */
private fun createModules(appConfig: AppConfig): List<Module> =
    listOf(
        createCoroutineDispatchersModule(),
        createCommonModule(appConfig),
        networkModule(),
        dataStoreModule(),
        dataModule(appConfig),
        librariesModule(),
    )

private fun createCommonModule(appConfig: AppConfig) =
    module {
        // Registering the passed config lets the definitions below and other modules fetch it with
        // get().
        single<AppConfig> { appConfig }
        single<OnMemoryCacheStorage> {
            OnMemoryCacheStorage(
                platformLoginRepository = get<AppConfig>().platformLoginRepository,
            )
        }
        // Each definition below is also registered under its secondary type
        single<KtorYJAppApi> {
                // Resolves the HTTP client registered under KTOR_CLIENT_DEFAULT_QUALIFIER; the
                // unqualified lookup would not find it.
                KtorYJAppApi(
                    defaultHttpClient = get(KTOR_CLIENT_DEFAULT_QUALIFIER),
                    appConfig = get<AppConfig>(),
                )
            } bind HomeNoticeApi::class
        single<KtorYJAppAuthApi> {
                // ApiClient is not defined in this module, so another loaded module must provide
                // it.
                KtorYJAppAuthApi(get<ApiClient>(), get<AppConfig>())
            } bind AuthApi::class
        // The bind makes get<DateTimeProvider>() return this same singleton instance.
        single<DefaultDateTimeProvider> { DefaultDateTimeProvider() } bind DateTimeProvider::class
    }

fun createDefaultDispatcherQualifier() = defaultDispatcherQualifier

fun getNetworkDispatcherQualifier() = networkDispatcherQualifier

fun startKoin(
    appConfig: AppConfig,
    appDeclaration: KoinApplication.() -> Unit,
) {
    org.koin.core.context.startKoin {
        // The caller's block runs first, so its settings are in place before these modules are
        // added.
        appDeclaration(this)
        modules(createModules(appConfig))
    }
}
