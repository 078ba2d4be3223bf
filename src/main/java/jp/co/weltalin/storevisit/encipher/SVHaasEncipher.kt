/*
 * Converts tracking data to and from a list of Base64 text chunks. Encipher validates the data,
 * serializes it to JSON, gzip-compresses it, Base64-encodes it and splits it into 300-character
 * pieces. Decrypt runs the reverse path: concat, Base64 decode, decompress, parse, then validate.
 * Each public function wraps its work in runCatching and rethrows any failure as SVEncipherError
 * carrying the cause.
 */
package jp.co.weltalin.storevisit.encipher

import jp.co.weltalin.storevisit.encipher.entity.TrackingDataEntity
import jp.co.weltalin.storevisit.encipher.entity.Validator
import jp.co.weltalin.storevisit.encipher.extension.concat
import jp.co.weltalin.storevisit.encipher.extension.decodeBase64
import jp.co.weltalin.storevisit.encipher.extension.encodeToBase64
import jp.co.weltalin.storevisit.encipher.extension.gzipCompress
import jp.co.weltalin.storevisit.encipher.extension.gzipUncompress
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 *  Store visit HaasのEncipher.
 *  各関数は失敗時にSVEncipherErrorをthrowする
 */
@Suppress("TooGenericExceptionCaught")
object SVHaasEncipher {

    /**
     * 復号化
     * @param input 復号化したい文字列
     */
    fun decrypt(input: List<String>): TrackingDataEntity {
        return runCatching {
            Json.decodeFromString<TrackingDataEntity>(gzipUncompress(decodeBase64(concat(input))))
                .run {
                    // Validation runs after parsing, so JSON that parses but breaks Validator
                    // rules still ends in SVEncipherError.
                    Validator.validate(this)
                    this
                }
        }.onFailure { throw SVEncipherError(it) }.getOrNull() ?: throw SVEncipherError()
    }

    /**
     * 暗号化
     * JSON化→GZIP圧縮→Base64エンコード
     * @param input 暗号化する元データ
     */
    fun encipher(input: TrackingDataEntity): List<String> {
        return runCatching {
            // getJsonString validates before anything is compressed; its SVEncipherError is
            // wrapped again by this runCatching.
            split(encodeToBase64(gzipCompress(getJsonString(input))))
        }.onFailure { throw SVEncipherError(it) }.getOrNull() ?: throw SVEncipherError()
    }

    /**
     * 入力データのバリデーションを通しJSON文字列に変換する.
     */
    fun getJsonString(input: TrackingDataEntity): String {
        return runCatching {
            Validator.validate(input)
            Json.encodeToString(input)
        }.onFailure { throw SVEncipherError(it) }.getOrNull() ?: throw SVEncipherError()
    }

    /**
     * split
     * @param encodedJson Base64エンコードされた文字列
     * @return 300文字長の文字列 * n + ( 〜300文字の文字列)
     */
    fun split(encodedJson: String): List<String> {
        return runCatching {
            // Example: 650 characters gives (649)/300 = 2, so indices 0..2 and chunks [0,300),
            // [300,600), [600,650). An empty string gives (-1)/300 = 0 and one empty chunk.
            val characterMaxLength = 300
            (0..(encodedJson.length - 1) / characterMaxLength).map { i ->
                val ranged = ((i + 1) * characterMaxLength).let {
                    // Clamps the last chunk's end to the string length.
                    if (it >= encodedJson.length) encodedJson.length else it
                }
                encodedJson.substring(i * characterMaxLength, ranged)
            }
        }.onFailure { throw SVEncipherError(it) }.getOrNull() ?: throw SVEncipherError()
    }
}
