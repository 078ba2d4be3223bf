package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/** The privacy policy agreement modal's bucket, from the cross-use offer. */
data class PpaModalBucketInfo(
    val bucketId: String,
    val positionId: String,
    override val scenarioId: Int,
    override val offerId: Int,
    override val aggregateId: Int
) : Serializable, CrossUseOfferItem {
    val bucket: PpaModalBucket get() = PpaModalBucket(bucketId)
}

/** The privacy-policy modal's bucket the offer put the user in: the modal is for a user with a bucket. */
data class PpaModalBucket(val value: String) {
    fun shouldShowPpaModal(): Boolean = value.isNotEmpty()
}
