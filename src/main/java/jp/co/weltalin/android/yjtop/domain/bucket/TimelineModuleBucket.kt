/*
 * Lists five groups of one bucket test. Each group delegates Bucket to a BucketInfo built from the
 * shared key and name resource, plus its own id and name. The ids here use a longer text format
 * than the other buckets.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

@Deprecated("")
enum class TimelineModuleBucket(bucketId: String, bucketName: Int) : Bucket by BucketInfo(
    "mf_2497",
    bucketId, R.string.bucket_timeline_module, bucketName
) {
    CONTROL("AND_TL_REL_001", R.string.bucket_control),

    AUTOPI("AND_TL_REL_002", R.string.bucket_timeline_module_autopi),

    TOPICS("AND_TL_REL_003", R.string.bucket_timeline_module_topics),

    NO_IMAGE("AND_TL_REL_004", R.string.bucket_timeline_module_no_image),

    POS_LIMITED("AND_TL_REL_005", R.string.bucket_timeline_module_pos_limited)
}
