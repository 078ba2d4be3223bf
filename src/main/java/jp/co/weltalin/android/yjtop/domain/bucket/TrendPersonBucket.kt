/*
 * Lists three groups of one bucket test. Each delegates Bucket to a BucketInfo made from the
 * shared key and name, plus its own id and name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class TrendPersonBucket(bucketId: String, bucketName: Int) : Bucket by BucketInfo(
    "mfn_5271",
    bucketId, R.string.bucket_trend_person, bucketName
) {
    NON_TARGET("", R.string.bucket_non_target),
    NEGATIVE("A082", R.string.bucket_negative),
    CONTROL("A083", R.string.bucket_control);
}
