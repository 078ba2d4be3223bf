/*
 * Defines the control and test buckets of one experiment, giving each a bucket id and a name
 * resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class AllTabVideoAdBucket(bucketId: String, val bucketName: Int) : Bucket {

    CONTROL("A259", R.string.all_tab_video_ad_bucket_control),
    TEST("A260", R.string.all_tab_video_ad_bucket_test),
    ;

    /**
     * shouldFetch is not passed here, so both constants report whatever default BucketInfo
     * declares.
     */
    private val info = BucketInfo("mfn_20229", bucketId, R.string.all_tab_video_ad_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch
}
