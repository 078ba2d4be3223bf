/*
 * Defines the control and test buckets of one experiment, each mapping a bucket id to a name
 * resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class DynamicCarouselAdBucket(bucketId: String, val bucketName: Int) : Bucket {

    CONTROL("A371", R.string.dynamic_carousel_ad_bucket_control),
    TEST("A372", R.string.dynamic_carousel_ad_bucket_test),
    ;

    /**
     * The experiment id and name resource are fixed here, and the overrides below delegate to this
     * object.
     */
    private val info = BucketInfo("mfn_45329", bucketId, R.string.dynamic_carousel_ad_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch


}
