/*
 * Defines a bucket test with a single group, TARGET, which delegates Bucket to a BucketInfo with
 * the shared key and names.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class PrivacyPolicyBucket(bucketId: String, bucketName: Int) : Bucket by BucketInfo(
    "mfn_2570",
    bucketId,
    R.string.bucket_privacy_policy, bucketName
) {
    TARGET("A021", R.string.bucket_target)
}
