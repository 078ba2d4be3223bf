/*
 * Android implementation of EICookieGenerator whose CustomLogEICookieManager is resolved from Koin
 * lazily, on first access.
 */
package jp.co.weltalin.shared.analytics

import jp.co.weltalin.android.customlog.CustomLogEICookieManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AndroidEICookieGenerator : EICookieGenerator, KoinComponent {
    private val cookieManager by inject<CustomLogEICookieManager>()
}
