/*
 * Reply pairing an id with a Response that wraps one nullable value of any type.
 */
package jp.co.weltalin.android.minp.bridge.model.response

internal data class DataResponse(
    val id: String,
    val response: Response
) : BridgeResponseInterface {
    data class Response(
        val value: Any?
    )
}
