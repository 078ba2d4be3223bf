package jp.co.weltalin.android.yjtop.domain.push

/**
 * The personal push opt-in: which personal push services (by type id) the device wants, sent with
 * its device id, push token and screen size.
 */
data class PersonalPushOptinBody(
    val did: String,
    val token: String,
    val optins: Map<String, Boolean>,
    val screenSize: String
) {
    /** The form of the request: each service as `optin[<type id>]` = "1" (on) or "0" (off). */
    fun toRequest(): Map<String, String> = buildMap {
        put("did", did)
        put("token", token)
        put("screensize", screenSize)
        optins.forEach { (typeId, on) -> put("optin[$typeId]", if (on) "1" else "0") }
    }
}
