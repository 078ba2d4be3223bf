/*
 * Lists the two buckets of a single experiment. Every constant delegates Bucket to a BucketInfo
 * built from the shared experiment id and name plus its own bucket id and name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import androidx.annotation.StringRes
import jp.co.weltalin.android.yjtop.domain.R

enum class MMONNativeBucket(
    bucketId: String,
    @StringRes bucketName: Int
) : Bucket by BucketInfo(
    experimentId = "mfn_34764",
    bucketId = bucketId,
    experimentName = R.string.mmon_native_bucket_name,
    bucketName = bucketName
) {

    CONTROL(
        bucketId = "A328",
        bucketName = R.string.mmon_native_bucket_control
    ),
    NEGATIVE(
        bucketId = "A329",
        bucketName = R.string.mmon_native_bucket_negative
    ),
}
