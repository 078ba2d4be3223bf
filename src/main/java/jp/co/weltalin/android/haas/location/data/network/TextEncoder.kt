/*
 * Encrypts text with an RSA public key taken from a certificate that is fetched from a key server,
 * and returns the Base64 ciphertext together with the key version. encode holds a shared mutex and
 * calls updateKeyIfNecessary, which either returns the version kept in SdkPreferences or fetches a
 * certificate through fetchNewKey and stores it with saveKey. getKey then reads the key back, from
 * AndroidKeyStore or from a file in filesDir, and encode encrypts with it. The stored version and
 * the stored certificate are meant to move together: clearAll removes both, and encode drops the
 * version when no key can be read.
 */
package jp.co.weltalin.android.haas.location.data.network

import android.content.Context
import android.os.Build
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.File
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
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.SdkPreferences
import jp.co.weltalin.android.haas.location.model.EncodedText
import jp.co.weltalin.android.yssens.YSmartSensor
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * テキストの暗号化担当
 */
public class TextEncoder(private val context: Context) {
    private val preference = SdkPreferences(context)

    public companion object {
        private val TAG = TextEncoder::class.java.simpleName

        // Name of the file in filesDir that holds the decoded certificate bytes when the key store
        // is not used.
        private const val FILENAME = "yssens_yssenslocation_haas_sdk"

        private const val KEYSTORE_TYPE = "AndroidKeyStore"

        // Key store entry name; saveKey, getKey and clearAll all use it.
        private const val KEYSTORE_ALIAS = "yssens.yssenslocation.haas_sdk"

        // Compared with Build.VERSION.SDK_INT, so the key store is used only from API 23 up; below
        // that the file is used.
        private var USING_KEYSTORE_VER = 23

        // Kept in the companion, so encode calls from every TextEncoder instance are serialized,
        // network fetch included.
        private val MUTEX = Mutex()
    }

    /**
     * Returns null after logging when the stream is not a parsable certificate.
     */
    private fun convertToCertificate(key: InputStream): X509Certificate? {
        var cert: X509Certificate? = null

        try {
            val factory = CertificateFactory.getInstance("X.509")
            cert = factory.generateCertificate(key) as X509Certificate
        } catch (e: CertificateException) {
            SdkLog.error(TAG, "", e)
        }

        return cert
    }

    /**
     * Tries the key store first; if that gives no key because the API level is too low, the load
     * failed or the entry is missing, it falls back to the file. For example, on API 22 only the
     * file is read.
     */
    private fun getKey(context: Context): PublicKey? {
        var key: PublicKey? = null

        if (Build.VERSION.SDK_INT >= USING_KEYSTORE_VER) {
            try {
                val keyStore = loadKeyStore()
                // A failed load returns null, so it is treated the same as a missing entry.
                if (keyStore != null && keyStore.containsAlias(KEYSTORE_ALIAS)) {
                    key = keyStore.getCertificate(KEYSTORE_ALIAS).publicKey
                }
            } catch (e: KeyStoreException) {
                SdkLog.error(TAG, "", e)
            }
        }

        if (key == null) {
            val file = File(context.filesDir, FILENAME)
            // With no key store entry and no file, there is no key.
            if (!file.exists()) {
                return null
            }

            try {
                // use closes the stream even when parsing fails.
                file.inputStream().use {
                    key = convertToCertificate(it)?.publicKey
                }
            } catch (e: IOException) {
                SdkLog.error(TAG, "", e)
            }
        }

        return key
    }

    /**
     * Returns the loaded AndroidKeyStore, or null after logging any exception from getInstance or
     * load.
     */
    private fun loadKeyStore(): KeyStore? {
        var keyStore: KeyStore? = null

        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE).apply {
                // null を指定すると AndroidKeyStore が読み込まれる。
                load(null)
            }
        } catch (e: KeyStoreException) {
            SdkLog.error(TAG, "error in loadKeyStore()", e)
        } catch (e: IOException) {
            SdkLog.error(TAG, "error in loadKeyStore()", e)
        } catch (e: NoSuchAlgorithmException) {
            SdkLog.error(TAG, "error in loadKeyStore()", e)
        } catch (e: CertificateException) {
            SdkLog.error(TAG, "error in loadKeyStore()", e)
        }

        return keyStore
    }

    /**
     * Parses the Base64 certificate first, so an invalid one is never stored, then stores it under
     * the alias on API 23 and up or as raw bytes in the file below that; true only when stored.
     */
    private fun saveKey(key: String): Boolean {
        val keyInputStream = ByteArrayInputStream(Base64.decode(key, Base64.DEFAULT))
        val cert = convertToCertificate(keyInputStream) ?: return false

        if (Build.VERSION.SDK_INT >= USING_KEYSTORE_VER) {
            try {
                val keyStore = loadKeyStore()
                if (keyStore != null) {
                    keyStore.setCertificateEntry(KEYSTORE_ALIAS, cert)
                    return true
                }
                return false
            } catch (e: KeyStoreException) {
                SdkLog.error(TAG, "", e)
                return false
            }
        } else {
            // Written in the same decoded form that convertToCertificate just parsed, which getKey
            // reads back later.
            val bytes = Base64.decode(key, Base64.DEFAULT)
            val file = File(context.filesDir, FILENAME)
            return try {
                file.outputStream().use {
                    it.write(bytes)
                }
                true
            } catch (e: IOException) {
                SdkLog.error(TAG, "", e)
                false
            }
        }
    }

    /**
     * Clearing the version makes the next encode fetch a new key. Both stores are emptied whatever
     * the API level, but a KeyStoreException skips the file deletion.
     */
    public fun clearAll() {
        preference.locationKeyVersion = null

        try {
            val keyStore = loadKeyStore()
            if (keyStore?.containsAlias(KEYSTORE_ALIAS) == true) {
                keyStore.deleteEntry(KEYSTORE_ALIAS)
            }

            val file = File(context.filesDir, FILENAME)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: KeyStoreException) {
            SdkLog.error(TAG, "", e)
        }
    }

    /**
     * Returns both fields empty when no version is available, and an empty ciphertext with the
     * version when encryption fails.
     */
    public suspend fun encode(plain: String): EncodedText {
        MUTEX.withLock {
            // Null means there was neither a stored version nor a newly saved key.
            val version = updateKeyIfNecessary() ?: return EncodedText("", "")

            val key = getKey(context)
            if (key != null) {
                try {
                    // PKCS#1 v1.5 padding allows one block, so the UTF-8 bytes of plain must be at
                    // most the modulus size minus 11, for example 245 bytes with a 2048-bit key.
                    val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING").apply {
                        init(Cipher.ENCRYPT_MODE, key)
                    }
                    val encrypted = cipher.doFinal(plain.toByteArray())
                    // The URL-safe alphabet uses - and _ instead of + and /, and NO_WRAP adds no
                    // newlines; = padding is kept.
                    val encodedString = Base64.encodeToString(encrypted, Base64.URL_SAFE or Base64.NO_WRAP)
                    return EncodedText(encodedString, version)
                } catch (e: NoSuchPaddingException) {
                    SdkLog.error(TAG, "", e)
                } catch (e: NoSuchAlgorithmException) {
                    SdkLog.error(TAG, "", e)
                } catch (e: InvalidKeyException) {
                    SdkLog.error(TAG, "", e)
                } catch (e: IllegalBlockSizeException) {
                    SdkLog.error(TAG, "", e)
                } catch (e: BadPaddingException) {
                    SdkLog.error(TAG, "", e)
                }
            } else {
                // A version with no readable key means the stores are out of step; clearing the
                // version makes the next call fetch and save again.
                preference.locationKeyVersion = null
            }

            // Reached only after one of the cipher errors above was caught and logged.
            return EncodedText("", version)
        }
    }

    /**
     * 鍵を取得する
     * @return [KeyApiResponse]、エラー時はnull
     * @see [KeyApiResponse]
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun fetchNewKey(): KeyApiResponse? {
        var keyResponse: KeyApiResponse? = null

        // Builds, for example, "<sensor UA> YSSensLocation/4.0.0", or just "YSSensLocation/4.0.0"
        // when the sensor SDK version code is below 29 or its user agent is null or empty.
        val newApi =
            StringBuilder().let {
                if (YSmartSensor.getSdkVersionCode() >= 29) {
                    val instance = YSmartSensor.getInstance()
                    val ua = instance.userAgent
                    if (!ua.isNullOrEmpty()) {
                        it.append(ua)
                        it.append(" ")
                    }
                } else {
                    SdkLog.error(TAG, "依存するスマートセンサーのバージョンが低すぎます")
                    SdkLog.error(TAG, "バージョン3.6.0以上を利用してください。")
                }
                it.append("YSSensLocation")
                it.append("/")
                it.append("4.0.0")
                it.toString()
            }

        // The request is created outside the try, so only failures while awaiting become a logged
        // null.
        val deferred = KeyApi.getAsync(newApi)
        try {
            keyResponse = deferred.await()
        } catch (e: Throwable) {
            SdkLog.error(TAG, "error in updateKeyIfNecessary()", e)
        }
        return keyResponse
    }

    /**
     * 保存済みの鍵バージョンがなければサーバーから鍵を取得して保存する
     * @return 鍵のバージョン、取得できなければnull
     */
    private suspend fun updateKeyIfNecessary(): String? {
        // A stored version skips the fetch without checking that the key is still present; encode
        // covers that through getKey.
        preference.locationKeyVersion?.let {
            return it
        }

        fetchNewKey()?.run {
            // The version is saved only after the certificate is stored, so a failed save leaves
            // no version and the next call retries; a response with ver 3 is stored and returned
            // as "3".
            if (!key.isNullOrEmpty() && version != null && saveKey(key)) {
                val newVersion = version.toString()
                preference.locationKeyVersion = newVersion

                return newVersion
            }
        }

        return null
    }
}
