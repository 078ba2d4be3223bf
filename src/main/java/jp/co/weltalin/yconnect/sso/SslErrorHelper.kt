package jp.co.weltalin.yconnect.sso

import android.webkit.SslErrorHandler

/** A page with a certificate error is never shown in the SDK's web screens. */
object SslErrorHelper {
    fun handle(handler: SslErrorHandler?) {
        handler?.cancel()
    }
}
