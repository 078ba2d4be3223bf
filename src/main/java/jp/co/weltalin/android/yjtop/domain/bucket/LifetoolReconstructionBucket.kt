/*
 * Lists four groups of one bucket test. Each group delegates Bucket to a BucketInfo built from the
 * shared key and name, plus its own id and name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class LifetoolReconstructionBucket(bucketId: String, bucketName: Int) : Bucket by BucketInfo(
    "mfn_5430",
    bucketId,
    R.string.bucket_lifetool_reconstruction, bucketName
) {
    NON_TARGET("", R.string.bucket_non_target),
    CONTROL("A091", R.string.bucket_control),
    PATTERN_1("A092", R.string.bucket_target_pattern_1),
    PATTERN_2("A093", R.string.bucket_target_pattern_2)
}
