/*
 * Maps each text-size experiment arm to a bucket id and name resource through its own BucketInfo,
 * plus a timeline flag kept on the enum itself.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class PacificTextSizeBucket(bucketId: String, bucketName: Int, val forTimeline: Boolean) : Bucket {
    CONTROL("A429", R.string.bucket_name_pacific_text_size_control, false),
    TEST1("A430", R.string.bucket_name_pacific_text_size_test1, false),
    /**
     * Only TEST2 and TEST3 set forTimeline to true, and this value is not stored in the delegate.
     */
    TEST2("A431", R.string.bucket_name_pacific_text_size_test2, true),
    TEST3("A432", R.string.bucket_name_pacific_text_size_test3, true);

    /**
     * shouldFetch is passed as false for every arm.
     */
    private val delegate = BucketInfo("mfn_65099", bucketId, R.string.experiment_name_pacific_text_size, bucketName, false)

    override val bucketId get() = delegate.bucketId
    val bucketName get() = delegate.bucketName
    override val experimentId get() = delegate.experimentId
    val experimentName get() = delegate.experimentName
    override val shouldFetch get() = delegate.shouldFetch
}
