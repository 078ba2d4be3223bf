/*
 * Defines the three buckets of one experiment, where each constant delegates Bucket to its own
 * BucketInfo, built from the constant's bucket id and name plus the shared experiment id and name.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

/**
 * 画像角丸バケット
 */
enum class ImageRoundedCornersBucket(
    bucketId: String,
    bucketName: Int
) : Bucket by BucketInfo(
    experimentId = "mfn_10882",
    bucketId = bucketId,
    experimentName = R.string.bucket_image_roundedcorner,
    bucketName = bucketName
) {
    CONTROL("A166", R.string.bucket_control),
    PATTERN_1("A167", R.string.bucket_target_pattern_1),
    PATTERN_2("A168", R.string.bucket_target_pattern_2)
}
