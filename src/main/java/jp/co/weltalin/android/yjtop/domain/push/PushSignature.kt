package jp.co.weltalin.android.yjtop.domain.push

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The key a push opt-in is signed with and the signature: HMAC-SHA256 under the key over the push
 * token and the device id, in hex. The tree names neither the key nor the scheme; these are ours
 * (the key is the system property `yjtop.pushKey`).
 */
object PushKeyProvider {

    fun publicKey(): String = System.getProperty("yjtop.pushKey", "yjtop-push")
}

object PushSignature {

    fun sign(token: String, key: String, did: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
        return mac.doFinal((token + did).toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
