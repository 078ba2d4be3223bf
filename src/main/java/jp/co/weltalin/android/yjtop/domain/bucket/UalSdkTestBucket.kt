/*
 * Two-arm experiment enum, with CONTROL at A408 and TEST at A409, whose properties are read
 * through a BucketInfo created once per constant.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class UalSdkTestBucket(bucketId: String, bucketName: Int) : Bucket {
    CONTROL("A408", R.string.bucket_name_ual_sdk_test_control),
    TEST("A409", R.string.bucket_name_ual_sdk_test_test);

    /**
     * No shouldFetch argument is passed, so BucketInfo's default decides it.
     */
    private val delegate = BucketInfo("mfn_61538", bucketId, R.string.experiment_name_ual_sdk_test, bucketName)

    override val bucketId get() = delegate.bucketId
    val bucketName get() = delegate.bucketName
    override val experimentId get() = delegate.experimentId
    val experimentName get() = delegate.experimentName
    override val shouldFetch get() = delegate.shouldFetch
}
