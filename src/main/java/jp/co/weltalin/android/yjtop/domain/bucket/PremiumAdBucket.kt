/*
 * Lists two groups of one bucket test, control and negative. Each delegates Bucket to its own
 * BucketInfo.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class PremiumAdBucket(bucketId: String, bucketName: Int) : Bucket by BucketInfo(
    "mfn_2294",
    bucketId,
    R.string.bucket_premium_ad, bucketName
) {
    CONTROL("A008", R.string.bucket_control),
    NEGATIVE("A009", R.string.bucket_negative)
}
