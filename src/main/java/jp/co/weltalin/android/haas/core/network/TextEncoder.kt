/*
 * Encrypts a string with an RSA public key that is fetched from a remote API, and returns URL-safe
 * Base64 ciphertext paired with the key's version string. `encode` runs under a lock shared by
 * every instance. It first calls `updateKeyIfNecessary`, which fetches a certificate, stores it in
 * the Android keystore under the alias, and only then records its version in preferences. It then
 * reads the public key from the keystore, or from a file of the same name in `filesDir`. A stored
 * version is taken to mean a stored key, so clearing it forces a refetch on the next `encode`.
 */
package jp.co.weltalin.android.haas.core.network

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import jp.co.weltalin.android.haas.core.data.KeyVersionPreferences
import jp.co.weltalin.android.haas.core.logger.LoggerUserAgent
import jp.co.weltalin.android.haas.core.model.EncodedText
import jp.co.weltalin.android.haas.core.util.SdkLog
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TextEncoder(
    private val context: Context,
    private val keyStoreAlias: String,
    private val apiKeyName: String
) {

    /**
     * The keystore alias and the file name are the same, so `clearAll` and `getKey` act on both
     * stores under one name.
     */
    private val fileName = keyStoreAlias
    private val preferences = KeyVersionPreferences(context, apiKeyName)
    suspend fun encode(plain: String): EncodedText {
        // `MUTEX` lives in the companion object, so encoders with different aliases also wait on
        // each other. This lock stops two coroutines from both seeing a null version and both
        // fetching a key.
        MUTEX.withLock {
            // keyVersionを最新にする
            val keyVersion = updateKeyIfNecessary() ?: return EncodedText("", "")
            // AndroidKeyStore、なければLocal fileから公開鍵を取得する
            val publicKey = getKey(context)
            // Clearing the version makes the next `encode` fetch and store a fresh certificate
            // instead of retrying a key that cannot be read.
            if (publicKey == null) {
                // 公開鍵が取得できなければバージョンを破棄する
                preferences.keyVersion = null
                return EncodedText("", keyVersion)
            }

            return try {
                // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key accepts at
                // most 256 − 11 = 245 bytes of UTF-8. Longer input throws
                // `IllegalBlockSizeException`, which is caught below.
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
                cipher.init(Cipher.ENCRYPT_MODE, publicKey)
                val encryptText = cipher.doFinal(plain.toByteArray(charset = Charsets.UTF_8))

                // `NO_WRAP` keeps the output on one line, and `URL_SAFE` uses '-' and '_' in place
                // of '+' and '/'.
                val encryptBase64 = Base64.encodeToString(
                    encryptText,
                    Base64.NO_WRAP or Base64.URL_SAFE
                )
                EncodedText(encryptBase64, keyVersion)
            } catch (e: NoSuchPaddingException) {
                SdkLog.warn(TAG, "encoder error.", e)
                EncodedText("", keyVersion)
            } catch (e: NoSuchAlgorithmException) {
                SdkLog.warn(TAG, "encoder error.", e)
                EncodedText("", keyVersion)
            } catch (e: InvalidKeyException) {
                SdkLog.warn(TAG, "encoder error.", e)
                EncodedText("", keyVersion)
            } catch (e: IllegalBlockSizeException) {
                SdkLog.warn(TAG, "encoder error.", e)
                EncodedText("", keyVersion)
            } catch (e: BadPaddingException) {
                SdkLog.warn(TAG, "encoder error.", e)
                EncodedText("", keyVersion)
            }
        }
    }

    /**
     * The version is cleared before the stores are touched, so even if the keystore step throws,
     * the next `encode` refetches.
     */
    fun clearAll() {
        // keyバージョンをクリア
        preferences.keyVersion = null
        try {
            val keyStore = loadKeyStore()
            if (keyStore != null &&
                keyStore.containsAlias(keyStoreAlias)
            ) {
                keyStore.deleteEntry(keyStoreAlias)
            }
            val file = File(context.filesDir, fileName)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: KeyStoreException) {
            SdkLog.warn(TAG, "encoder error.", e)
        }
    }

    private suspend fun updateKeyIfNecessary(): String? {
        // A non-null version skips the network entirely, even if the key it names is no longer
        // present.
        val version = preferences.keyVersion
        // バージョンがnullならAPIコールして更新する
        if (version != null) {
            return version
        }
        val response = fetchNewKey()
        if (response == null ||
            response.key.isNullOrEmpty() ||
            response.version == null
        ) {
            // データが取得できなかった場合は何もせず復帰
            return null
        }
        // The version is written only after the certificate is stored. If the save fails,
        // preferences stay null and the next call retries the fetch.
        val result = saveKey(response.key)
        return if (result) {
            val newKey = response.version.toString()
            preferences.keyVersion = newKey
            newKey
        } else {
            null
        }
    }

    private suspend fun fetchNewKey(): KeyApiResponse? {
        // For example, a default user agent "A" gives "A YSSensLocation/2.1.1". A null or empty
        // default gives only "YSSensLocation/2.1.1".
        val builder = StringBuilder()
        val defaultUserAgent = LoggerUserAgent().userAgent
        if (defaultUserAgent != null && defaultUserAgent.isNotEmpty()) {
            builder.append("$defaultUserAgent ")
        }
        builder.append("$SDK_NAME/${SDK_VERSION}")
        val deferred = KeyApi.getAsync(builder.toString(), apiKeyName)
        // Any failure from the request, of any type, becomes null, which `encode` turns into an
        // empty result with an empty version.
        return try {
            deferred.await()
        } catch (ex: Throwable) {
            SdkLog.warn(TAG, "encoder error.", ex)
            null
        }
    }

    private fun saveKey(encodedKey: String): Boolean {
        // The response key is Base64 text of a DER or PEM certificate, which is parsed as X.509
        // before being stored.
        val key = Base64.decode(encodedKey, Base64.DEFAULT)
        val certificate = convertToCertificate(ByteArrayInputStream(key)) ?: return false
        return saveInKeyStore(certificate)
    }

    private fun saveInLocalFile(encodedKey: String): Boolean {
        val encodeKeyCertificate = Base64.decode(encodedKey, Base64.DEFAULT)
        val file = File(context.filesDir, fileName)
        return try {
            // The raw decoded certificate bytes are written here. `getKeyFromLocalFile` parses
            // those same bytes back with `convertToCertificate`.
            FileOutputStream(file).use { outputStream ->
                outputStream.write(encodeKeyCertificate)
                true
            }
        } catch (e: IOException) {
            SdkLog.warn(TAG, "encoder error.", e)
            false
        }
    }

    private fun saveInKeyStore(certificate: X509Certificate): Boolean {
        try {
            val keyStore = loadKeyStore()
            if (keyStore != null) {
                // `setCertificateEntry` replaces any existing entry under the same alias, so a
                // refetched key overwrites the old one.
                keyStore.setCertificateEntry(keyStoreAlias, certificate)
                return true
            }
        } catch (e: KeyStoreException) {
            SdkLog.warn(TAG, "encoder error.", e)
        }
        return false
    }
    private fun loadKeyStore(): KeyStore? {
        return try {
            val keyStore = KeyStore.getInstance(KEYSTORE_TYPE)
            // Loading `AndroidKeyStore` with a null parameter just initializes it. A new instance
            // is obtained on each call.
            keyStore.load(null)
            keyStore
        } catch (e: KeyStoreException) {
            SdkLog.warn(TAG, "encoder error.", e)
            null
        } catch (e: IOException) {
            SdkLog.warn(TAG, "encoder error.", e)
            null
        } catch (e: NoSuchAlgorithmException) {
            SdkLog.warn(TAG, "encoder error.", e)
            null
        } catch (e: CertificateException) {
            SdkLog.warn(TAG, "encoder error.", e)
            null
        }
    }

    /**
     * The keystore is consulted first, and the local file only when the keystore has no entry or
     * cannot be loaded.
     */
    private fun getKey(context: Context): PublicKey? {
        val keyStore = getKeyFromKeyStore()
        if (keyStore != null) {
            return keyStore
        }

        return getKeyFromLocalFile(context)
    }

    private fun getKeyFromKeyStore(): PublicKey? {
        try {
            val keyStore = loadKeyStore()
            if (keyStore != null &&
                keyStore.containsAlias(keyStoreAlias)
            ) {
                val certificate = keyStore.getCertificate(keyStoreAlias)
                return certificate.publicKey
            }
        } catch (e: KeyStoreException) {
            SdkLog.warn(TAG, "encoder error.", e)
        }
        return null
    }

    private fun getKeyFromLocalFile(context: Context): PublicKey? {
        val file = File(context.filesDir, fileName)
        if (!file.exists()) {
            return null
        }

        return try {
            // `use` closes the stream whether parsing succeeds or returns null.
            FileInputStream(file).use { inputStream ->
                convertToCertificate(inputStream)?.publicKey
            }
        } catch (e: IOException) {
            SdkLog.warn(TAG, "encoder error.", e)
            null
        }
    }

    private fun convertToCertificate(key: InputStream): X509Certificate? {
        return try {
            val factory = CertificateFactory.getInstance("X.509")
            // `generateCertificate` reads one certificate from the stream, and the result is cast
            // to `X509Certificate`.
            factory.generateCertificate(key) as X509Certificate
        } catch (e: CertificateException) {
            SdkLog.warn(TAG, "encoder error.", e)
            null
        }
    }

    companion object {
        private const val TAG = "TextEncoder"
        private val MUTEX = Mutex()
        private const val KEYSTORE_TYPE = "AndroidKeyStore"

        /** キーストアを使い始めたAPIレベル */
        private const val USING_KEYSTORE_VER = 23
        private const val SDK_NAME = "YSSensLocation"
        private const val SDK_VERSION = "2.1.1"
    }
}
