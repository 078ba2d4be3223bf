/*
 * Declares the two buckets of one experiment as enum constants. Each constant gets its own bucket
 * id and name resource, while the experiment id and experiment name resource are the same for
 * both. All properties read through a per-constant BucketInfo.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class AllTabDislikeBucket(bucketId: String, bucketName: Int) : Bucket {
    CONTROL(
        bucketId = "A341",
        bucketName = R.string.all_tab_dislike_bucket_control
    ),

    NEGATIVE(
        bucketId = "A342",
        bucketName = R.string.all_tab_dislike_bucket_negative
    );

    /**
     * Built once per constant from the constructor arguments. shouldFetch is therefore whatever
     * BucketInfo derives from these four values.
     */
    private val delegate = BucketInfo(
        experimentId = "mfn_34269",
        experimentName = R.string.all_tab_dislike_experiment_name,
        bucketId = bucketId,
        bucketName = bucketName
    )

    override val experimentId: String
        get() = delegate.experimentId

    override val bucketId: String
        get() = delegate.bucketId

    override val shouldFetch: Boolean
        get() = delegate.shouldFetch

    val bucketName: Int
        get() = delegate.bucketName

    val experimentName: Int
        get() = delegate.experimentName
}
