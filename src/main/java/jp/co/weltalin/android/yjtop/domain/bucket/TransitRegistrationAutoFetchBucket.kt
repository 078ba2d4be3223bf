/*
 * Lists a non-target entry and two experiment arms for automatic transit-registration fetching;
 * every getter forwards to a per-constant BucketInfo that shares one experiment id.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class TransitRegistrationAutoFetchBucket(bucketId: String, bucketName: Int) : Bucket {
    /**
     * NON_TARGET has an empty bucket id but the same experimentId as CONTROL and TEST.
     */
    NON_TARGET("", R.string.bucket_name_non_target),
    CONTROL("A437", R.string.bucket_name_transit_registration_auto_fetch_control),
    TEST("A438", R.string.bucket_name_transit_registration_auto_fetch_test);
    
    private val delegate = BucketInfo("mfn_67040", bucketId, R.string.experiment_name_transit_registration_auto_fetch, bucketName)

    override val bucketId get() = delegate.bucketId
    val bucketName get() = delegate.bucketName
    override val experimentId get() = delegate.experimentId
    val experimentName get() = delegate.experimentName
    override val shouldFetch get() = delegate.shouldFetch
}
