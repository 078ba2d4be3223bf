/*
 * Android implementation of LogStarter holding a CustomLogger that is injected lazily through
 * Koin.
 */
package jp.co.weltalin.shared.analytics

import jp.co.weltalin.android.customlog.CustomLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AndroidLogStarter : LogStarter, KoinComponent {
    private val logStarter by inject<CustomLogger>()
}
