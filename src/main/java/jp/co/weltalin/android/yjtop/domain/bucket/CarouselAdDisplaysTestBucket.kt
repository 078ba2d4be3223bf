/*
 * Describes the control and test buckets of one experiment, each with a bucket id and a name
 * resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class CarouselAdDisplaysTestBucket(bucketId: String, val bucketName: Int) : Bucket {

    CONTROL("A412", R.string.carousel_ad_displays_test_bucket_control),
    TEST("A413", R.string.carousel_ad_displays_test_bucket_test),
    ;

    /**
     * This call passes shouldFetch = false explicitly, so both constants report false through the
     * delegated shouldFetch below.
     */
    private val info = BucketInfo("mfn_62654", bucketId, R.string.carousel_ad_displays_test_experiment_name, bucketName, shouldFetch = false)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch

}
