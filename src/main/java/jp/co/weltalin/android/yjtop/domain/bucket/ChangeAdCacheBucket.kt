/*
 * Names the control and test buckets of one experiment by bucket id and display-name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class ChangeAdCacheBucket(bucketId: String, val bucketName: Int) : Bucket {
    CONTROL("A404", R.string.change_ad_cache_bucket_control),
    TEST("A405", R.string.change_ad_cache_bucket_test),
    ;

    /**
     * Each `by info::` delegate reads the matching BucketInfo property on every access rather than
     * copying it.
     */
    private val info = BucketInfo("mfn_57536", bucketId, R.string.change_ad_cache_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch


}
