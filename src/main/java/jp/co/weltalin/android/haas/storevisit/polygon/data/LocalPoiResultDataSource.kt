/*
 * Encrypts text with an RSA certificate kept in the Android keystore and tracks when that
 * certificate was last replaced. saveCertificate decodes a Base64 X.509 certificate, replaces the
 * entry under a fixed alias and records its version and save time in SdkPreferences. encrypt then
 * uses that entry's public key and tags the result with the stored version. needUpdateCertificate
 * reports whether more than a day has passed since the last save. Errors in encrypting or saving
 * are logged and swallowed, so encrypt returns null and saveCertificate leaves the preferences
 * unchanged.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.util.Base64
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.polygon.model.EncryptedData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PublicKeyData
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher

class LocalPoiResultDataSource internal constructor(
    private val prefs: SdkPreferences
) {

    private val keyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").apply {
            // The AndroidKeyStore must be loaded before any entry can be read or written.
            load(null)
        }
    }

    fun encrypt(plainText: String): EncryptedData? {
        return try {
            val key = keyStore.getCertificate(ALIAS).publicKey
            val cipher = Cipher.getInstance(ALGORITHM).apply {
                init(Cipher.ENCRYPT_MODE, key)
            }
            val encryptedText = cipher.doFinal(plainText.toByteArray())
            // URL-safe Base64 without line breaks keeps the ciphertext on a single line that is
            // safe to use in URLs.
            val encodedText = Base64.encodeToString(encryptedText, Base64.URL_SAFE or Base64.NO_WRAP)
            EncryptedData(encodedText, prefs.rsaKeyVersion.toString())
        } catch (e: Throwable) {
            SdkLog.debug(TAG, "error in encrypt()", e)
            null
        }
    }

    fun needUpdateCertificate(): Boolean {
        return System.currentTimeMillis() - prefs.rsaKeySavedTime > UPDATE_KEY_INTERVAL
    }

    fun saveCertificate(pubkeyData: PublicKeyData) {
        try {
            val decodedKey = Base64.decode(pubkeyData.value, Base64.DEFAULT)
            val certificate = ByteArrayInputStream(decodedKey).use {
                CertificateFactory.getInstance("X.509")
                    .generateCertificate(it)
            }
            keyStore.deleteEntry(ALIAS)
            keyStore.setCertificateEntry(ALIAS, certificate)
            prefs.rsaKeyVersion = pubkeyData.version
            prefs.rsaKeySavedTime = System.currentTimeMillis()
        } catch (e: Throwable) {
            SdkLog.debug(TAG, "error in saveCertificate()", e)
        }
    }

    companion object {
        private val UPDATE_KEY_INTERVAL = TimeUnit.DAYS.toMillis(1)
        private const val TAG = "PoiResultRepository"
        private const val ALIAS = "haas-sdk-polygon-rsa"
        private const val ALGORITHM = "RSA/ECB/PKCS1PADDING"
    }
}
