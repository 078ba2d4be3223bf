/*
 * Holds an encoded text string together with its key version label.
 */
package jp.co.weltalin.android.haas.location.model

data class EncodedText(
    val text: String,
    val keyVersion: String,
)
