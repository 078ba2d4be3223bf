/*
 * Holds a shape server response. equals and hashCode are overridden so that bytes is compared by
 * content, so two responses with the same code, lastModified and byte contents are equal and have
 * matching hashes.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

/**
 * polygon shape server レスポンス格納用
 * */
data class PoiShapeResponse(val responseCode: Int, val lastModified: String, val bytes: ByteArray) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PoiShapeResponse

        if (responseCode != other.responseCode) return false
        if (lastModified != other.lastModified) return false
        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = responseCode
        result = 31 * result + lastModified.hashCode()
        // contentHashCode keeps hashes consistent with the contentEquals check above.
        result = 31 * result + bytes.contentHashCode()
        return result
    }
}
