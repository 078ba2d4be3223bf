/*
 * Alert request: a title, a message and optional button labels under a request id.
 */
package jp.co.weltalin.android.minp.bridge.model.request

import java.util.UUID

data class AlertRequest(
    val id: String,
    val req: Req
) {
    data class Req(
        val title: String,
        val message: String,
        val actionTitle: String?,
        val cancelTitle: String?,
    ) {
        /**
         * Declared in the body, so equals skips it and each copy gets a fresh UUID.
         */
        val id = UUID.randomUUID().toString()
    }
}
