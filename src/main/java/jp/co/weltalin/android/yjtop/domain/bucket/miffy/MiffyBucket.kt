package jp.co.weltalin.android.yjtop.domain.bucket.miffy

/**
 * A bucket of the old experiment service: which experiment (kind) it belongs to and its id.
 */
@Deprecated("今後は NewBucketService を利用してください")
abstract class MiffyBucket(val kind: MiffyBucketKind, private val id: String) {

    val experimentId: String
        get() = kind.experimentId

    fun isInExperiment(): Boolean = id.isNotEmpty()
}
