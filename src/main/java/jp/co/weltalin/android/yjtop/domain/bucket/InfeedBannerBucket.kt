/*
 * Defines a negative bucket and a control bucket for one infeed banner experiment, with Bucket
 * calls going to each constant's own BucketInfo.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

/**
 * インフィードバナーバケット
 */
enum class InfeedBannerBucket(bucketId: String, bucketName: Int) : Bucket by BucketInfo(
    experimentId = "mfn_4907",
    bucketId = bucketId,
    experimentName = R.string.bucket_ydn_infeed_banner,
    bucketName = bucketName
) {

    NEGATIVE("A070", R.string.bucket_negative),
    CONTROL("A071", R.string.bucket_control)
}
