/*
 * Three arms of one experiment, each reading id and name values from its own BucketInfo instance;
 * shouldFetch falls back to BucketInfo's default.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class SearchThemeDetailBucket(bucketId: String, bucketName: Int) : Bucket {
    /**
     * Ordinal and id order agree here: NEGATIVE is A349, CONTROL A350 and MAIN A351.
     */
    NEGATIVE("A349", R.string.bucket_name_search_theme_detail_negative),
    CONTROL("A350", R.string.bucket_name_search_theme_detail_control),
    MAIN("A351", R.string.bucket_name_search_theme_detail_main);

    private val delegate =
        BucketInfo("mfn_40881", bucketId, R.string.experiment_name_search_theme_detail, bucketName)

    override val bucketId get() = delegate.bucketId
    val bucketName get() = delegate.bucketName
    override val experimentId get() = delegate.experimentId
    val experimentName get() = delegate.experimentName
    override val shouldFetch get() = delegate.shouldFetch
}
