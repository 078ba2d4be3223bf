/*
 * Checks signing from an NFC intent. With a mock ISO-DEP card in the intent, the first emitted
 * result must hold a signature that its own certificate's key verifies over the file. With no
 * card, the stream must fail with a card exception carrying the expected error code.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignHandlerTest {
    private val file = "application form".toByteArray()

    @Test
    fun readIdCardJob_signsFileWithCardKey() {
        // A mock tag whose only technology is ISO-DEP, with a fixed four-byte id and empty extras.
        val tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)
        val intent = Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)

        val signed = SignHandler().sign(intent, "abc123", file).blockingFirst()

        // The certificate bytes are read as an X.509-encoded RSA public key. The signature must
        // then verify as SHA-256 with RSA over the same bytes that were signed.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(signed.certificate))
        assertTrue(Signature.getInstance("SHA256withRSA").run { initVerify(key); update(file); verify(signed.signature) })
    }

    @Test
    fun intentWithoutCard_failsWithTagCode() {
        try {
            // The intent has the NFC action but no tag extra. The catch returns on the expected
            // exception, so the throw below runs only when signing succeeds or fails some other
            // way.
            SignHandler().sign(Intent(NfcAdapter.ACTION_TECH_DISCOVERED), "abc123", file).blockingFirst()
        } catch (e: ENinshoCardException) {
            assertEquals(10099060, e.errorCode)
            return
        }
        throw AssertionError("no error")
    }
}
