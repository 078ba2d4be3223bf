/*
 * Carries an id plus one key and a nullable value of any type.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class SetDataRequest(
    val id: String,
    val req: Req
) {
    data class Req(
        val key: String,
        val value: Any?
    )
}
