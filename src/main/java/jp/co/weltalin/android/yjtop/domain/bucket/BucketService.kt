package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference

/**
 * Which bucket of each A/B experiment the user is in: the assigned bucket ids are kept per
 * experiment id in the "bucket" preferences; an experiment without an entry means "not in it"
 * (the bucket with the empty id).
 */
class BucketService(private val preference: Preference) {

    fun isActive(bucket: Bucket): Boolean =
        preference.getString(bucket.experimentId, "").orEmpty() == bucket.bucketId

    /** The active bucket of an experiment the all tab (carousel ads, ad slots, external contents), the unit link words or the article screen read. */
    fun findBucket(experimentId: String): Bucket? =
        (CarouselAdDisplaysTestBucket.values().asList<Bucket>() + AllTabAdSlotVariationBucket.values() + ExternalContentsBucket.values() +
            SearchUnitLinkBrowserBucket.values() + DetailFollowRecommendModelTestingBucket.values() + MmonGoogleAdBucket.values())
            .firstOrNull { it.experimentId == experimentId && isActive(it) }

    /** The ids of the buckets the user is in. */
    fun activeBuckets(): List<String> = preference.getAll().values.filterIsInstance<String>().filter { it.isNotEmpty() }

    companion object {
        const val NAME = "bucket"
    }
}
