/*
 * Lists the two buckets of one experiment, a control and a negative group, each tied to a bucket
 * id and name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class DetailFollowBottomSheetBucket(bucketId: String, val bucketName: Int) : Bucket {

    CONTROL("A414", R.string.detail_follow_bottom_sheet_bucket_control),
    NEGATIVE("A415", R.string.detail_follow_bottom_sheet_bucket_negative),
    ;

    /**
     * Named arguments make the order of the four values explicit; shouldFetch is left to
     * BucketInfo's default.
     */
    private val info = BucketInfo(experimentId = "mfn_63020", bucketId = bucketId, experimentName = R.string.detail_follow_bottom_sheet_experiment_name, bucketName = bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch

}
