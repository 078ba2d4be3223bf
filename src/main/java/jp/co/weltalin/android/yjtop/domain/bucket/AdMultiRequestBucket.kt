/*
 * Lists eight groups of one bucket test. Each group delegates its Bucket members to a BucketInfo
 * made from the shared test key and name resource, plus the group's own id and name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

/**
 * The trailing false argument is the same for all eight groups.
 */
enum class AdMultiRequestBucket(bucketId: String, bucketName: Int) : Bucket by BucketInfo(
    "mfn_6889",
    bucketId, R.string.bucket_ad_multi_request, bucketName, false
) {
    CONTROL("A102", R.string.bucket_control),

    PATTERN_1("A103", R.string.bucket_ad_multi_request_pattern1),

    PATTERN_2("A104", R.string.bucket_ad_multi_request_pattern2),

    PATTERN_3("A105", R.string.bucket_ad_multi_request_pattern3),

    SPARE_CONTROL("A106", R.string.bucket_ad_multi_spare_control),

    SPARE_PATTERN_1("A107", R.string.bucket_ad_multi_spare_request_pattern1),

    SPARE_PATTERN_2("A108", R.string.bucket_ad_multi_spare_request_pattern2),

    SPARE_PATTERN_3("A109", R.string.bucket_ad_multi_spare_request_pattern3);
}
