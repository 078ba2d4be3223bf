/*
 * Declares the control and negative buckets of one experiment. Each constant forwards Bucket calls
 * to a BucketInfo that combines the shared experiment id and name resource with its own bucket id
 * and name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import androidx.annotation.StringRes
import jp.co.weltalin.android.yjtop.domain.R

enum class SecondTimelineAdVideoBucket(
    bucketId: String,
    @StringRes bucketName: Int
) : Bucket by BucketInfo(
    experimentId = "mfn_27299",
    bucketId = bucketId,
    experimentName = R.string.second_timeline_ad_video_bucket_name,
    bucketName = bucketName
) {

    CONTROL(
        bucketId = "A302",
        bucketName = R.string.second_timeline_ad_video_bucket_control
    ),
    NEGATIVE(
        bucketId = "A303",
        bucketName = R.string.second_timeline_ad_video_bucket_negative
    )
    ;
}
