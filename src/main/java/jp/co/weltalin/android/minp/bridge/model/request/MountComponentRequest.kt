/*
 * Pairs an outer request id with a payload giving a component name, frame and params.
 */
package jp.co.weltalin.android.minp.bridge.model.request

import java.util.UUID

data class MountComponentRequest(
    val id: String,
    val req: Req
) {
    /**
     * Leaving out the payload id gives each new instance a fresh random UUID string.
     */
    data class Req(
        val id: String = UUID.randomUUID().toString(),
        val name: String,
        val frame: ComponentFrame,
        val params: ComponentParams
    )
}
