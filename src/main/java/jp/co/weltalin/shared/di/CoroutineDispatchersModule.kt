package jp.co.weltalin.shared.di

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module

/**
 * The dispatchers the data sources run on: network and disk work on IO, the rest on Default.
 */
internal fun createCoroutineDispatchersModule() = module {
    single<CoroutineDispatcher>(getNetworkDispatcherQualifier()) { Dispatchers.IO }
    single<CoroutineDispatcher>(createDefaultDispatcherQualifier()) { Dispatchers.Default }
}
