/*
 * Defines the two buckets of one experiment; each constant wraps a BucketInfo and exposes its
 * values through the Bucket interface.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class YdnInfeedBucket private constructor(
    bucketId: String,
    bucketName: Int
) : Bucket {

    CONTROL("A030", R.string.bucket_ydn_infeed_control),
    NEGATIVE("A031", R.string.bucket_ydn_infeed_negative),
    ;

    /**
     * Constructor arguments are not stored, so every property reads this BucketInfo; all constants
     * share mfn_3115 and R.string.bucket_ydn_infeed, differing only in bucketId and bucketName.
     */
    private val bucketDefinition = BucketInfo("mfn_3115", bucketId, R.string.bucket_ydn_infeed, bucketName)

    override val bucketId: String
        get() = bucketDefinition.bucketId

    override val experimentId: String
        get() = bucketDefinition.experimentId

    override val shouldFetch: Boolean
        get() = bucketDefinition.shouldFetch

    val bucketName: Int
        get() = bucketDefinition.bucketName
}
