package jp.co.weltalin.android.yjtop.domain.bucket

/**
 * The experiment of the new instant search, which takes the copied text into the search screen
 * instead of the clipboard offer. Only its control bucket is named in the tree.
 */
enum class NewInstantSearchBucket(bucketId: String) : Bucket by BucketInfo(
    "new_instant_search",
    bucketId
) {
    CONTROL("")
}
