package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/** The privacy policy agreement modal's bucket, from the cross-use offer. */
data class PpaModalBucketInfo(
    val bucketId: String,
    val positionId: String,
    override val scenarioId: Int,
    override val offerId: Int,
    override val aggregateId: Int
) : Serializable, CrossUseOfferItem
