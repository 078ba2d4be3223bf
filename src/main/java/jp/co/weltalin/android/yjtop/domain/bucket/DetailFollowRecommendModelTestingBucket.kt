/*
 * Holds the single control bucket of one experiment, so every value of this type reports the same
 * ids.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class DetailFollowRecommendModelTestingBucket(bucketId: String, val bucketName: Int) : Bucket {

    /**
     * The bucket id here is the literal "default" rather than a coded id like the other buckets.
     */
    CONTROL("default", R.string.detail_follow_recommend_model_testing_bucket_control),
    ;

    private val info = BucketInfo(experimentId = "mfn_36498", bucketId = bucketId, experimentName = R.string.detail_follow_recommend_model_testing_experiment_name, bucketName = bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch

}
