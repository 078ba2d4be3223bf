/*
 * Defines the control and negative buckets of one experiment, each with a bucket id and a name
 * resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class ImageBannerAndCarouselAdBucket(bucketId: String, val bucketName: Int) : Bucket {

    CONTROL("A276", R.string.image_banner_and_carousel_ad_bucket_control),
    NEGATIVE("A277", R.string.image_banner_and_carousel_ad_bucket_negative),
    ;

    /**
     * Each constant builds its own BucketInfo, and the Bucket overrides read bucket id, experiment
     * id and shouldFetch from it.
     */
    private val info = BucketInfo("mfn_22627", bucketId, R.string.image_banner_and_carousel_ad_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch
}
