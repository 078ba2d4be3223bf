package jp.co.weltalin.yconnect.core.ult

import android.content.Context
import jp.co.weltalin.yconnect.core.util.Logger

/** Reports failures of the SDK's secure storage (key generation, encryption) to the log. */
class SecureErrorLogger(@Suppress("UNUSED_PARAMETER") context: Context, private val clientId: String?) {
    fun send(tag: String, message: String) {
        Logger.error(tag, "$message client_id=$clientId")
    }
}
