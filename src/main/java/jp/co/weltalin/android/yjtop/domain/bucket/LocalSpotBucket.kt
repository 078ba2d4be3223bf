/*
 * Lists four groups of one bucket test. Each group delegates Bucket to a BucketInfo made from the
 * shared key and name resource, plus its own id and name.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class LocalSpotBucket(bucketId: String, bucketName: Int) : Bucket by
BucketInfo("mfn_6571", bucketId, R.string.bucket_local_spot, bucketName) {
    CONTROL("A098", R.string.bucket_control),
    PATTERN_1("A099", R.string.bucket_local_spot_pattern1),
    PATTERN_2("A100", R.string.bucket_local_spot_pattern2),
    PATTERN_3("A101", R.string.bucket_local_spot_pattern3)
}
