package jp.co.weltalin.yconnect.data.util

/**
 * The state and nonce of the authorization request in progress: a callback must carry this
 * state, and the ID token this nonce.
 */
object StateUtil {
    @Volatile
    private var state: String = ""
    @Volatile
    private var nonce: String = ""

    /** Makes a new state and nonce for a new authorization request. */
    @JvmStatic
    fun generate() {
        val random = RandomStringUtil()
        state = random.generateState()
        nonce = random.generateNonce()
    }

    @JvmStatic
    fun getState(): String = state

    @JvmStatic
    fun getNonce(): String = nonce
}
