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

    companion object {
        const val NAME = "bucket"
    }
}
