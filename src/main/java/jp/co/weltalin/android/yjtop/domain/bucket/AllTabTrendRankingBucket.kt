package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

/**
 * The trend ranking module of the all tab: shown only to the TARGET bucket. The experiment and
 * bucket ids are named nowhere in the tree; these are ours.
 */
enum class AllTabTrendRankingBucket(bucketId: String, bucketName: Int) : Bucket by BucketInfo(
    "all_tab_trend_ranking",
    bucketId, R.string.all_tab_trend_ranking_bucket, bucketName
) {
    NON_TARGET("", R.string.bucket_name_non_target),
    CONTROL("control", R.string.bucket_name_control),
    TARGET("target", R.string.all_tab_trend_ranking_bucket_target);
}
