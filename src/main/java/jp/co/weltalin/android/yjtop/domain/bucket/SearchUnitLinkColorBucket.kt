/*
 * Lists the buckets of one search unit link colour experiment: a non-target entry, a control and
 * nine patterns. Each delegates Bucket to a BucketInfo that combines its own id and name with the
 * shared experiment id and name.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

/**
 * 検索ユニットリンク色バケット
 */
enum class SearchUnitLinkColorBucket(
    bucketId: String,
    bucketName: Int
) : Bucket by BucketInfo(
    experimentId = "mfn_17631",
    bucketId = bucketId,
    experimentName = R.string.bucket_search_unit_link_color,
    bucketName = bucketName
) {
    /**
     * Unlike every other entry here, its bucket id is an empty string.
     */
    NON_TARGET("", R.string.bucket_non_target),
    CONTROL("A225", R.string.bucket_control),
    /**
     * The nine patterns take consecutive ids and have their own name resources.
     */
    PATTERN_1("A226", R.string.bucket_search_unit_link_color_pattern1),
    PATTERN_2("A227", R.string.bucket_search_unit_link_color_pattern2),
    PATTERN_3("A228", R.string.bucket_search_unit_link_color_pattern3),
    PATTERN_4("A229", R.string.bucket_search_unit_link_color_pattern4),
    PATTERN_5("A230", R.string.bucket_search_unit_link_color_pattern5),
    PATTERN_6("A231", R.string.bucket_search_unit_link_color_pattern6),
    PATTERN_7("A232", R.string.bucket_search_unit_link_color_pattern7),
    PATTERN_8("A233", R.string.bucket_search_unit_link_color_pattern8),
    PATTERN_9("A234", R.string.bucket_search_unit_link_color_pattern9)
}
