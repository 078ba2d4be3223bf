/*
 * Builds the Koin module that maps the shared analytics interfaces to their Android classes and
 * registers the CustomLog objects those classes inject lazily.
 */
package jp.co.weltalin.shared.analytics.di

import jp.co.weltalin.android.customlog.CustomLogEICookieManager
import jp.co.weltalin.android.customlog.CustomLogSender
import jp.co.weltalin.android.customlog.CustomLogger
import jp.co.weltalin.shared.analytics.AndroidEICookieGenerator
import jp.co.weltalin.shared.analytics.AndroidLogSender
import jp.co.weltalin.shared.analytics.AndroidLogStarter
import jp.co.weltalin.shared.analytics.EICookieGenerator
import jp.co.weltalin.shared.analytics.LogSender
import jp.co.weltalin.shared.analytics.LogStarter
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

fun analyticsModule() = module {
    // Factory: every LogSender request builds a new AndroidLogSender, which then gets its own
    // CustomLogSender from the factory below.
    factoryOf(::AndroidLogSender) bind LogSender::class
    factory { CustomLogSender(get()) }
    singleOf(::AndroidEICookieGenerator) bind EICookieGenerator::class
    singleOf(::CustomLogEICookieManager)
    // Koin keeps the object returned by getInstance() and hands that same logger out.
    single { CustomLogger.getInstance() }
    singleOf(::AndroidLogStarter) bind LogStarter::class
}
