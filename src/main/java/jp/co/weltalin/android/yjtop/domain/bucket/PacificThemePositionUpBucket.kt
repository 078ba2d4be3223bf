/*
 * Declares a single-bucket experiment, TARGET. Its Bucket members come from a BucketInfo that
 * holds the fixed experiment id and name resource with this bucket's id and name.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import androidx.annotation.StringRes
import jp.co.weltalin.android.yjtop.domain.R

enum class PacificThemePositionUpBucket(
    bucketId: String,
    @StringRes bucketName: Int
) : Bucket by BucketInfo(
    experimentId = "mfn_34019",
    bucketId = bucketId,
    experimentName = R.string.pacific_theme_position_up_bucket_name,
    bucketName = bucketName
) {

    TARGET(
        bucketId = "A325",
        bucketName = R.string.pacific_theme_position_up_bucket_target
    ),
}
