/*
 * Starts dependency injection for the shared code, using the app's config, the Android context and
 * the analytics module.
 */
package jp.co.weltalin.shared

import android.content.Context
import jp.co.weltalin.shared.analytics.di.analyticsModule
import jp.co.weltalin.shared.di.startKoin
import org.koin.android.ext.koin.androidContext

object KMPEntryPoint {

    /**
     * As an operator, it is called as `KMPEntryPoint(context, appConfig)`.
     */
    operator fun invoke(
        context: Context,
        appConfig: AppConfig,
    ) {
        startKoin(appConfig) {
            androidContext(context)
            modules(analyticsModule())
        }
    }
}
