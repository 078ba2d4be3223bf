/*
 * Lists the control and test buckets of one experiment, and pairs each bucket id with a name
 * resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class AllTabSwipeBackAdBucket(bucketId: String, val bucketName: Int) : Bucket {

    CONTROL("A406", R.string.all_tab_swipe_back_ad_bucket_control),
    TEST("A407", R.string.all_tab_swipe_back_ad_bucket_test),
    ;

    /**
     * Only bucketId and bucketName vary per constant, while the experiment id and name resource
     * are shared; each override delegates to this object.
     */
    private val info = BucketInfo("mfn_58073", bucketId, R.string.all_tab_swipe_back_ad_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch

}
