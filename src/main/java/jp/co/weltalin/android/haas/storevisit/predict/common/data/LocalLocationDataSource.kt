/*
 * Stores GPS fixes and their polygon and area prediction states through DBExecutor, and encrypts
 * or decrypts strings with an AES-GCM key kept in the Android key store. Every database method
 * runs a single DAO call inside DBExecutor.execute. Readers turn any result that is not
 * Result.Success into null or an empty list. The key store is loaded lazily on the first encrypt
 * or decrypt call, and the key is created then if its alias is absent. createNewKey also resets
 * the IV and save time held in SdkPreferences.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasM
import jp.co.weltalin.android.haas.storevisit.predict.area.data.database.PredictStateAreaTable
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.DBExecutor
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PredictStatePolygonTable

internal class LocalLocationDataSource(
    private val context: Context,
    private val prefs: SdkPreferences
) {

    /**
     * Any failure while loading yields null, so encrypt and decrypt then return null for every
     * input. The Boolean from createNewKey is ignored, so a failed key creation leaves a non-null
     * store.
     */
    private val keyStore: KeyStore? by lazy {
        kotlin.runCatching {
            KeyStore.getInstance(PROVIDER).apply {
                load(null)
                if (!containsAlias(ALIAS)) {
                    createNewKey()
                }
            }
        }.onFailure { SdkLog.debug(TAG, "onFailure in init.", it) }.getOrNull()
    }

    suspend fun addData(gps: GpsTable) {
        DBExecutor.execute(context) { getGpsDao().insert(gps) }
    }

    suspend fun updateState(state: PredictStatePolygonTable) {
        // PredictStateConverter turns the state into the integer the DAO writes for that gpsId.
        DBExecutor.execute(context) { getGpsDao().updatePolygonState(state.gpsId, PredictStateConverter().toInt(state.state)) }
    }

    suspend fun updateState(state: PredictStateAreaTable) {
        DBExecutor.execute(context) { getGpsDao().updateAreaState(state.gpsId, PredictStateConverter().toInt(state.state)) }
    }

    suspend fun updateAllPolygonPredicted() {
        DBExecutor.execute(context) { getGpsDao().updateAllPolygonPredicted() }
    }

    suspend fun updateAllAreaPredicted() {
        DBExecutor.execute(context) { getGpsDao().updateAllAreaPredicted() }
    }

    /** Drops fixes saved before [until]. */
    suspend fun deleteData(until: Long) {
        DBExecutor.execute(context) { getGpsDao().deleteBefore(until) }
    }

    /** Drops fixes saved before [until] that both predictions are done with. */
    suspend fun deletePredictedData(until: Long) {
        DBExecutor.execute(context) { getGpsDao().deletePredictedBefore(until) }
    }

    suspend fun deleteAllData() {
        DBExecutor.execute(context) { getGpsDao().deleteAll() }
    }

    /**
     * Null means either that no row matched or that execute did not succeed; callers cannot tell
     * these apart.
     */
    suspend fun getDataLatest(since: Long, until: Long): GpsTable? =
        (DBExecutor.execute(context) { getGpsDao().getLatest(since, until) } as? Result.Success)?.data

    /**
     * A failed query also gives an empty list, the same as having nothing left to predict.
     */
    suspend fun getDataNotPredictPolygon(limit: Int): List<GpsTable> =
        (DBExecutor.execute(context) { getGpsDao().getNotPredictPolygon(limit) } as? Result.Success)?.data ?: emptyList()

    suspend fun getDataNotPredictArea(limit: Int): List<GpsTable> =
        (DBExecutor.execute(context) { getGpsDao().getNotPredictArea(limit) } as? Result.Success)?.data ?: emptyList()

    fun encrypt(plainText: String): String? = if (keyStore == null) {
        null
    } else {
        kotlin.runCatching {
            val secretKey = keyStore?.getKey(ALIAS, null)
            val cipher = Cipher.getInstance(ALGORITHM)
            // A fresh IV for each call lets the same text produce different output every time.
            val iv = generateRandomIV()
            val spec = GCMParameterSpec(TAG_LENGTH, iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec)
            // The IV is placed in front of the ciphertext and tag, so a 5-byte text becomes 12 + 5
            // + 16 = 33 bytes before Base64 encoding.
            Base64.encodeToString(iv + cipher.doFinal(plainText.toByteArray()), Base64.DEFAULT)
        }.onFailure { SdkLog.debug(TAG, "onFailure in encrypt.", it) }.getOrNull()
    }

    fun decrypt(encryptedText: String): String? =
        if (keyStore == null) {
            null
        } else {
            kotlin.runCatching {
                val secretKey = keyStore?.getKey(ALIAS, null)
                val data = Base64.decode(encryptedText.toByteArray(), Base64.DEFAULT)
                val plain = kotlin.runCatching {
                    val cipher = Cipher.getInstance(ALGORITHM)
                    // The first IV_LENGTH bytes are read as the IV, and the rest is decrypted as
                    // ciphertext plus tag.
                    val spec = GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH)
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
                    cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH)
                }.getOrElse { error ->
                    // Values without an embedded IV were written with the IV kept in preferences.
                    val ivStr = prefs.aesKeyIv ?: throw error
                    val cipher = Cipher.getInstance(ALGORITHM)
                    val iv = Base64.decode(ivStr, Base64.DEFAULT)
                    val spec = GCMParameterSpec(TAG_LENGTH, iv)
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
                    // Here the whole decoded value is taken as ciphertext, with no IV in front.
                    cipher.doFinal(data)
                }
                String(plain)
            }.onFailure { SdkLog.debug(TAG, "onFailure in decrypt.", it) }.getOrNull()
        }

    private fun generateRandomIV(): ByteArray {
        val ivBytes = ByteArray(IV_LENGTH)
        SecureRandom().nextBytes(ivBytes)
        return ivBytes
    }

    private fun createNewKey(): Boolean {
        // Returns false without making a key when hasM() is false.
        if (!hasM()) return false

        kotlin.runCatching {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).apply {
                setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                // This lets encrypt pass its own IV to cipher.init; otherwise the key store would
                // reject an IV supplied by the caller.
                setRandomizedEncryptionRequired(false)
            }.build()
            keyGenerator.init(keyGenParameterSpec)
            keyGenerator.generateKey()

            // A stored IV belongs to the earlier key, so it is cleared along with recording when
            // the new key was made.
            prefs.aesKeyIv = null
            prefs.aesKeySavedTime = System.currentTimeMillis()

            SdkLog.debug(TAG, "secretKey generated.")
            // This is a non-local return through the inline runCatching, so createNewKey returns
            // true here; false is reached only after an exception.
            return true
        }.onFailure { SdkLog.debug(TAG, "onFailure in createNewKey.", it) }
            .getOrNull()

        return false
    }

    companion object {
        private const val TAG = "LocalLocationDataSource"

        private const val ALIAS = "haas-sdk-polygon-aes"
        private const val PROVIDER = "AndroidKeyStore"
        private const val ALGORITHM = "AES/GCM/NoPadding"
        /**
         * The GCM tag is 128 bits, which is 16 bytes added to each ciphertext.
         */
        private const val TAG_LENGTH = 128
        /**
         * The IV is 12 bytes, and both encrypt and decrypt rely on this fixed prefix length.
         */
        private const val IV_LENGTH = 12
    }
}
