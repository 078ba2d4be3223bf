/*
 * Wraps a bucket id for the GOOGLE_AD experiment kind and classifies it into a Type by exact id
 * match, so callers can branch on the variant instead of raw id strings.
 */
package jp.co.weltalin.android.yjtop.domain.bucket.miffy

import kotlin.jvm.JvmStatic

/**
 * Googleアドバケットのバケットid
 */
@Deprecated("今後は NewBucketService を利用してください")
class GoogleAdBucket(
        val bucketId: String
) : MiffyBucket(MiffyBucketKind.GOOGLE_AD, bucketId) {

    /**
     * バケットID別の種類のenum
     */
    enum class Type(val bucketId: String) {
        NOT_TARGET(""),
        CONTROL("A063"),
        RANK2_6("A064"),
        RANK2_6_10("A065");
    }

    fun findType(): Type {
        // Matching is exact and case-sensitive; any id that no entry carries falls back to
        // NOT_TARGET.
        return Type.values().firstOrNull { it.bucketId == this.bucketId } ?: Type.NOT_TARGET
    }

    companion object {

        @JvmStatic
        fun create(bucketId: String) = GoogleAdBucket(bucketId)
    }
}
