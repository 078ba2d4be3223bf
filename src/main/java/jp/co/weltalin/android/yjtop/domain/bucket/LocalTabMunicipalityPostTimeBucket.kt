/*
 * Declares the control (A300) and test (A301) buckets of experiment mfn_26339, each delegating
 * Bucket to its own BucketInfo.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R


enum class LocalTabMunicipalityPostTimeBucket(
    bucketId: String,
    bucketName: Int
): Bucket by BucketInfo("mfn_26339", bucketId, R.string.experiment_name_local_tab_municipality_post_time, bucketName) {
    CONTROL("A300", R.string.bucket_name_control),
    TEST1("A301", R.string.bucket_name_local_tab_municipality_post_time_test1),
}
