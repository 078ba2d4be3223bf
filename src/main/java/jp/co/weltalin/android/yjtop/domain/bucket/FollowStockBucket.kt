/*
 * Holds the single TARGET bucket of one experiment, with its bucket id and a name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class FollowStockBucket(bucketId: String, val bucketName: Int) : Bucket {

    TARGET("A299", R.string.follow_stock_bucket_target),
    ;

    /**
     * Because there is only one constant, this is the only BucketInfo this type ever builds.
     */
    private val info = BucketInfo("mfn_26231", bucketId, R.string.follow_stock_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch
}
