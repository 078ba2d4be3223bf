/*
 * Enumerates three buckets of one experiment, and gives each, besides its id and name resource, a
 * contents delivery value.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

/**
 * contentsDeliveryValue is 0.5 for NON_TARGET and CONTROL and 0.0 for NEGATIVE.
 */
enum class ExternalContentsBucket(bucketId: String, val bucketName: Int, val contentsDeliveryValue: Double) : Bucket {

    NON_TARGET("", R.string.external_contents_bucket_non_target, 0.5), // 対象外セグメント
    CONTROL("A066", R.string.external_contents_bucket_control, 0.5), // ポジティブ階層
    NEGATIVE("A067", R.string.external_contents_bucket_negative, 0.0), // ネガティブ階層
    ;

    private val info = BucketInfo("mfn_4627", bucketId, R.string.external_contents_experiment_name, bucketName)

    /**
     * These delegates omit explicit types, so the types come from the BucketInfo properties.
     */
    override val bucketId by info::bucketId
    override val experimentId by info::experimentId

    val experimentName by info::experimentName
    override val shouldFetch by info::shouldFetch
}
