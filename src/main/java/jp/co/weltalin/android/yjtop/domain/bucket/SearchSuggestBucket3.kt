/*
 * Enumerates a non-target entry plus ten search-suggest buckets, each exposing ids and name
 * resources through its own BucketInfo; the experiment id and experiment name are the same for all
 * eleven constants.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class SearchSuggestBucket3(bucketId: String, bucketName: Int) :
    Bucket {
    /**
     * NON_TARGET has an empty bucket id and the generic non-target name resource, yet it still
     * reports this experiment's id.
     */
    NON_TARGET("", R.string.bucket_name_non_target),
    BUCKET1("A149", R.string.bucket_name_search_suggest3_bucket1),
    BUCKET2("A150", R.string.bucket_name_search_suggest3_bucket2),
    BUCKET3("A151", R.string.bucket_name_search_suggest3_bucket3),
    BUCKET4("A152", R.string.bucket_name_search_suggest3_bucket4),
    BUCKET5("A153", R.string.bucket_name_search_suggest3_bucket5),
    BUCKET6("A154", R.string.bucket_name_search_suggest3_bucket6),
    BUCKET7("A155", R.string.bucket_name_search_suggest3_bucket7),
    BUCKET8("A156", R.string.bucket_name_search_suggest3_bucket8),
    BUCKET9("A157", R.string.bucket_name_search_suggest3_bucket9),
    /**
     * Ids run from A149 to A158 in declaration order, so BUCKETn maps to A(148+n), for example
     * BUCKET10 to A158.
     */
    BUCKET10("A158", R.string.bucket_name_search_suggest3_bucket10);

    private val delegate =
        BucketInfo("mfn_8128", bucketId, R.string.experiment_name_search_suggest3, bucketName)

    override val bucketId get() = delegate.bucketId
    val bucketName get() = delegate.bucketName
    override val experimentId get() = delegate.experimentId
    val experimentName get() = delegate.experimentName

    override val shouldFetch get() = delegate.shouldFetch
}
