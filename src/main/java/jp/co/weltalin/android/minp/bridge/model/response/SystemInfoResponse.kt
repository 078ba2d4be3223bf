/*
 * Models a bridge reply giving the platform name and version as strings.
 */
package jp.co.weltalin.android.minp.bridge.model.response

data class SystemInfoResponse(
    val id: String,
    val response: Response
) : BridgeResponseInterface {
    data class Response(
        val platform: String,
        val platformVersion: String
    )
}
