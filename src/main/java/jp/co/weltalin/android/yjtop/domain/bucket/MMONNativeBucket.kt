package jp.co.weltalin.android.yjtop.domain.bucket

import androidx.annotation.StringRes
import experiment.ExperimentBucket
import jp.co.weltalin.android.yjtop.domain.R

/**
 * Both buckets belong to experiment "mfn_34764". Each constant delegates ExperimentBucket to its
 * own ExperimentBucketImpl.
 */
enum class MMONNativeBucket(
    bucketId: String,
    @StringRes bucketName: Int
) : ExperimentBucket by ExperimentBucketImpl(
    experimentId = "mfn_34764",
    bucketId = bucketId,
    experimentNameResId = R.string.mmon_native_bucket_name,
    bucketNameResId = bucketName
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
