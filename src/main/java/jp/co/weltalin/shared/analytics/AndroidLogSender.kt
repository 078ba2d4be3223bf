/*
 * Android implementation of LogSender backed by a CustomLogSender that Koin resolves lazily on
 * first use.
 */
package jp.co.weltalin.shared.analytics

import jp.co.weltalin.android.customlog.CustomLogSender
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AndroidLogSender : LogSender, KoinComponent {
    private val logSender by inject<CustomLogSender>()

    companion object {}
}
