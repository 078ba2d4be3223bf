package jp.co.weltalin.android.yjtop.domain.bucket

import androidx.annotation.StringRes
import experiment.ExperimentBucket
import jp.co.weltalin.android.yjtop.domain.R

/**
 * This experiment has a single bucket. ExperimentBucket members are delegated to an
 * ExperimentBucketImpl for "mfn_34019".
 */
enum class PacificThemePositionUpBucket(
    bucketId: String,
    @StringRes bucketName: Int
) : ExperimentBucket by ExperimentBucketImpl(
    experimentId = "mfn_34019",
    bucketId = bucketId,
    experimentNameResId = R.string.pacific_theme_position_up_bucket_name,
    bucketNameResId = bucketName
) {

    TARGET(
        bucketId = "A325",
        bucketName = R.string.pacific_theme_position_up_bucket_target
    ),
}
