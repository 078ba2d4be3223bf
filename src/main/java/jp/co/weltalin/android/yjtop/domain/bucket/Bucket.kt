package jp.co.weltalin.android.yjtop.domain.bucket

/**
 * One bucket (variant) of an A/B experiment: the experiment's id, the bucket's id (empty for
 * "not in the experiment") and whether the assignment is to be fetched from the server.
 */
interface Bucket {
    val experimentId: String
    val bucketId: String
    val shouldFetch: Boolean
}
