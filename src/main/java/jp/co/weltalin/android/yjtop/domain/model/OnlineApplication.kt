/*
 * Carries the details of an online application taken from URI query parameters, plus optional
 * signature and certificate bytes. parse needs six parameters and returns null if any is absent;
 * it leaves both byte arrays null. The encode methods turn those arrays into single-line Base64
 * strings. equals and hashCode are written out so that the arrays compare by content.
 */
package jp.co.weltalin.android.yjtop.domain.model

import android.net.Uri
import android.util.Base64
import java.io.Serializable

/**
 * 電子申請情報
 */
data class OnlineApplication @JvmOverloads constructor(
    val procedureId: String, // 手続きID
    val procedureTitle: String, // 手続きタイトル
    val mailTitle: String, // メールの件名
    val senderMailAddress: String, // 送信元メールアドレス
    val municipalityName: String, // 対象自治体
    val temporaryReceptionNumber: String, // 仮受付番号
    val signature: ByteArray? = null, // 署名情報
    val certificate: ByteArray? = null // 証明書
) : Serializable {

    /**
     * [signature]をbase64エンコードした結果の文字列を取得
     * エンコードできなかった場合にはnullを返す
     *
     * @return エンコード結果の文字列
     */
    fun encodeSignature(): String? {
        return signature?.run { encodeBase64(this) }
    }

    /**
     * [certificate]をbase64エンコードした結果の文字列を取得
     * エンコードできなかった場合にはnullを返す
     *
     * @return エンコード結果の文字列
     */
    fun encodeCertificate(): String? {
        return certificate?.run { encodeBase64(this) }
    }

    /**
     * Used by both encode methods. NO_WRAP keeps line breaks out of the output, and an
     * AssertionError thrown by the encoder becomes null instead of propagating.
     */
    private fun encodeBase64(bytes: ByteArray): String? {
        return try {
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: AssertionError) {
            // エンコードに失敗した場合はnullとする
            null
        }
    }

    /**
     * Replaces the data-class default, which would compare the ByteArray fields by reference. The
     * six strings compare with !=, and the arrays compare with contentEquals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnlineApplication) return false

        if (procedureId != other.procedureId) return false
        if (procedureTitle != other.procedureTitle) return false
        if (mailTitle != other.mailTitle) return false
        if (senderMailAddress != other.senderMailAddress) return false
        if (municipalityName != other.municipalityName) return false
        if (temporaryReceptionNumber != other.temporaryReceptionNumber) return false
        // contentEquals on nullable arrays counts two nulls as equal and null against non-null as
        // different.
        if (!signature.contentEquals(other.signature)) return false
        if (!certificate.contentEquals(other.certificate)) return false
        return true
    }

    /**
     * Mirrors equals so that equal instances hash alike. It uses the 31-multiplier chain over the
     * strings, then the content hashes of the arrays, with 0 for a null array.
     */
    override fun hashCode(): Int {
        var result = procedureId.hashCode()
        result = 31 * result + procedureTitle.hashCode()
        result = 31 * result + mailTitle.hashCode()
        result = 31 * result + senderMailAddress.hashCode()
        result = 31 * result + municipalityName.hashCode()
        result = 31 * result + temporaryReceptionNumber.hashCode()
        result = 31 * result + (signature?.contentHashCode() ?: 0)
        result = 31 * result + (certificate?.contentHashCode() ?: 0)
        return result
    }

    companion object {
        private const val serialVersionUID = -64L

        /**
         * [uri]から[OnlineApplication]を構築する
         * 必要なクエリが存在しない場合にはnullを返す
         *
         * @param uri 解析対象URI
         * @return [uri]から取得した[OnlineApplication]
         */
        @JvmStatic
        fun parse(uri: Uri): OnlineApplication? {
            // URLが正しくない場合を考慮してすべてnullチェックを行う
            val procedureId = uri.getQueryParameter("procedureID") ?: return null
            val procedureTitle = uri.getQueryParameter("procedureTitle") ?: return null
            // Example: a URI that has procedureID and procedureTitle but no mailTitle returns null
            // here, before the later keys are read.
            val mailTitle = uri.getQueryParameter("mailTitle") ?: return null
            val senderMailAddress = uri.getQueryParameter("senderMailAddress") ?: return null
            val municipalityName = uri.getQueryParameter("municipalityName") ?: return null
            // The query key temporaryReception fills temporaryReceptionNumber, just as procedureID
            // above fills procedureId.
            val temporaryReception = uri.getQueryParameter("temporaryReception") ?: return null
            return OnlineApplication(
                procedureId,
                procedureTitle,
                mailTitle,
                senderMailAddress,
                municipalityName,
                temporaryReception
            )
        }
    }
}
