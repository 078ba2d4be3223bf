/*
 * Declares the control (A291) and test (A292) buckets of experiment mfn_25852, each delegating
 * Bucket to a BucketInfo.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R


enum class SearchUnitLinkBrowserBucket(
    bucketId: String,
    bucketName: Int
): Bucket by BucketInfo("mfn_25852", bucketId, R.string.experiment_name_search_unit_link_browser, bucketName) {
    CONTROL("A291", R.string.bucket_name_control),
    TEST("A292", R.string.bucket_name_search_unit_link_browser_test),
}
