/*
 * Lists the bucket experiment kinds, each pairing an experiment id with a factory override that
 * builds its matching MiffyBucket subclass from a raw bucket id.
 */
package jp.co.weltalin.android.yjtop.domain.bucket.miffy

@Deprecated("今後は NewBucketService を利用してください")
enum class MiffyBucketKind(val experimentId: String) {

    GOOGLE_AD("mfn_4298") {
        override fun createBucket(bucketId: String): MiffyBucket = GoogleAdBucket.create(bucketId)
    },
    PICKUP_TV_CONTENTS("mfn_4133") {
        override fun createBucket(bucketId: String): MiffyBucket = PickupTvBucketProvider.create(bucketId)
    },
    NEW_WINDOW("mfn_4274") {
        override fun createBucket(bucketId: String): MiffyBucket = NewWindowBucket(bucketId)
    }
    ;

    /**
     * Every constant must override this, so a new kind cannot compile without a factory.
     */
    abstract fun createBucket(bucketId: String): MiffyBucket
}
