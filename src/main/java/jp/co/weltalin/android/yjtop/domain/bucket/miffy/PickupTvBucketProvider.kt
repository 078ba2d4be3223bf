package jp.co.weltalin.android.yjtop.domain.bucket.miffy

/**
 * Makes the bucket of the pickup TV contents experiment from its id.
 */
@Deprecated("今後は NewBucketService を利用してください")
object PickupTvBucketProvider {

    @JvmStatic
    fun create(bucketId: String): MiffyBucket = object : MiffyBucket(MiffyBucketKind.PICKUP_TV_CONTENTS, bucketId) {}
}
