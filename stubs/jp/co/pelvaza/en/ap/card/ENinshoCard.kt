// Stand-in for the NFC ID-card library's card access (jp.co.pelvaza.en.ap card API, served by no registry).
// The card and its reader are a plain stand-in device: a card held to the phone answers like a card whose
// signing certificate and key are made once per process; the signing password is checked for its form only
// (6 to 16 letters and digits). The library's own exception types are in the tree (ENinshoCardException).
package jp.co.pelvaza.en.ap.card

import android.nfc.Tag
import java.io.Closeable
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardException
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardExceptionType

class ENinshoCard(@Suppress("UNUSED_PARAMETER") tag: Tag) : Closeable {
    /** The signing certificate (the stand-in card's public key, X.509 encoded). */
    fun getSignCertificate(): ByteArray = keyPair.public.encoded

    /** Signs [data] (SHA256withRSA) with the signing key after checking [password]. */
    fun sign(password: String, data: ByteArray): ByteArray {
        if (!password.matches(Regex("^[A-Za-z0-9]{6,16}$"))) {
            throw ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_PWERROR)
        }
        return Signature.getInstance("SHA256withRSA").run {
            initSign(keyPair.private)
            update(data)
            sign()
        }
    }

    override fun close() {}

    private companion object {
        val keyPair: KeyPair by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }
    }
}
