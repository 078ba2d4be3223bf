/*
 * Two-arm experiment enum; every getter forwards to a BucketInfo built for each constant from the
 * shared experiment id and that constant's bucket id and name.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class RenameBuzzTabBucket(bucketId: String, bucketName: Int) : Bucket {
    CONTROL("A402", R.string.bucket_name_rename_buzz_tab_control),
    NEGATIVE("A403", R.string.bucket_name_rename_buzz_tab_negative);

    /**
     * shouldFetch is omitted here, so its value comes from BucketInfo's default.
     */
    private val delegate = BucketInfo("mfn_56573", bucketId, R.string.experiment_name_rename_buzz_tab, bucketName)

    override val bucketId get() = delegate.bucketId
    val bucketName get() = delegate.bucketName
    override val experimentId get() = delegate.experimentId
    val experimentName get() = delegate.experimentName
    override val shouldFetch get() = delegate.shouldFetch
}
