/*
 * Defines three experiment arms whose getters read a BucketInfo built for each constant; no
 * shouldFetch argument is given, so BucketInfo's default applies.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class RelocationAutopiPhase11Bucket(bucketId: String, bucketName: Int) : Bucket {
    /**
     * Ordinal order differs from id order: TEST_A is A373 but comes before TEST_D's A366 and
     * TEST_E's A367.
     */
    TEST_A("A373", R.string.bucket_name_relocation_autopi_phase11_test_a),
    TEST_D("A366", R.string.bucket_name_relocation_autopi_phase11_test_d),
    TEST_E("A367", R.string.bucket_name_relocation_autopi_phase11_test_e);

    private val delegate = BucketInfo("mfn_44873", bucketId, R.string.experiment_name_relocation_autopi_phase11, bucketName)

    override val bucketId get() = delegate.bucketId
    val bucketName get() = delegate.bucketName
    override val experimentId get() = delegate.experimentId
    val experimentName get() = delegate.experimentName
    override val shouldFetch get() = delegate.shouldFetch
}
