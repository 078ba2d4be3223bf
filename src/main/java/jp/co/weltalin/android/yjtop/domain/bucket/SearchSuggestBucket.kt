/*
 * Defines one group, whose BucketInfo receives only the test key and id, with no name resources.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

enum class SearchSuggestBucket(bucketId: String) : Bucket by BucketInfo(
    "mfn_3618",
    bucketId
) {
    NON_TARGET("")
}
