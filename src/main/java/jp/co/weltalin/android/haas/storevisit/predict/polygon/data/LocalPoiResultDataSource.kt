/*
 * Keeps a server-supplied X.509 certificate in the Android keystore under one fixed alias and
 * records its version and save time in preferences. encrypt uses that certificate's public key to
 * produce Base64 ciphertext tagged with the stored version. saveCertificate must have succeeded
 * before encrypt can work; otherwise encrypt logs the error and returns null.
 * needUpdateCertificate uses the saved time to decide when to fetch a new key.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.EncryptedData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PublicKeyData
import kotlin.io.use

/**
 * POIリクエストキャッシュの永続化データソース
 *
 * @property prefs Preferences
 */
@Suppress("TooGenericExceptionCaught")
internal class LocalPoiResultDataSource(private val prefs: SdkPreferences) {

    /**
     * Lazy, so the keystore is opened and loaded on first use; load(null) is required before any
     * entry can be read or written.
     */
    private val keyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").also { it.load(null) }
    }

    /**
     * データ暗号化
     *
     * RSAで暗号化します。
     *
     * @param plainText 暗号化したいデータ
     */
    fun encrypt(plainText: String): EncryptedData? {
        return runCatching {
            val entry = keyStore.getCertificate(ALIAS).publicKey
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, entry)
            val encryptedValue = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            // URL_SAFE avoids '+' and '/', and NO_WRAP keeps the output on one line.
            val encryptedValueString = Base64.encodeToString(encryptedValue, Base64.NO_WRAP or Base64.URL_SAFE)
            EncryptedData(encryptedValueString, prefs.rsaKeyVersion.toString())
        }.onFailure {
            SdkLog.debug(TAG, "error in encrypt()", it)
        }.getOrNull()
    }

    /**
     * 鍵更新判定
     *
     * 現在の時刻と前回の鍵更新日時を比較して鍵の更新が必要か判定します。
     *
     * @return 鍵更新が必要な場合はtrue、不要ならばfalse
     */
    fun needUpdateCertificate(): Boolean {
        val lastSaveAt = prefs.rsaKeySavedTime
        val current = System.currentTimeMillis()
        // Strict comparison: a gap of exactly 86,400,000 ms gives false, and 86,400,001 ms gives
        // true.
        return (current - lastSaveAt) > UPDATE_KEY_INTERVAL
    }

    /**
     * @param pubkeyData サーバーから取得した公開鍵データ
     */
    fun saveCertificate(pubkeyData: PublicKeyData) {
        runCatching {
            val decodedData = Base64.decode(pubkeyData.value, Base64.DEFAULT)
            val inputStream = ByteArrayInputStream(decodedData)
            val cf = CertificateFactory.getInstance("X.509")
            val certificate = inputStream.use {
                cf.generateCertificate(it)
            }
            // Preferences change only after the keystore write succeeds, so a failed decode keeps
            // the previous version and timestamp.
            keyStore.deleteEntry(ALIAS)
            keyStore.setCertificateEntry(ALIAS, certificate)
            prefs.rsaKeyVersion = pubkeyData.version
            prefs.rsaKeySavedTime = System.currentTimeMillis()
        }.onFailure {
            SdkLog.debug(TAG, "error in saveCertificate()", it)
        }
    }

    companion object {
        private const val ALGORITHM = "RSA/ECB/PKCS1PADDING"
        private const val ALIAS = "haas-sdk-polygon-rsa"
        private val UPDATE_KEY_INTERVAL = TimeUnit.DAYS.toMillis(1)
        private val TAG = "PoiResultRepository"
    }
}
