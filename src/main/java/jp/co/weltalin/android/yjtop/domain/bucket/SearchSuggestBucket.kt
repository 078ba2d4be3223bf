package jp.co.weltalin.android.yjtop.domain.bucket

/**
 * Built with no title or name resource, unlike the other buckets.
 */
enum class SearchSuggestBucket(bucketId: String) : BucketDefinition by DefaultBucketDefinition(
    "mfn_3618",
    bucketId
) {
    NON_TARGET("")
}
