/*
 * Lists four buckets of one experiment: a non-target segment, one negative group and two positive
 * groups.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class GoogleAdBucket(bucketId: String, val bucketName: Int) : Bucket {

    /**
     * NON_TARGET is the only constant here with no coded bucket id; the other three each carry
     * their own.
     */
    NON_TARGET("", R.string.google_ad_bucket_non_target),
    NEGATIVE1("A079", R.string.google_ad_bucket_negative1), // ネガティブ①
    CONTROL1("A081", R.string.google_ad_bucket_control1), // ポジティブ①
    CONTROL2("A374", R.string.google_ad_bucket_control2), // ポジティブ②
    ;

    /**
     * All four constants share this experiment id and name resource, and the overrides delegate to
     * it.
     */
    private val info = BucketInfo("mfn_5130", bucketId, R.string.google_ad_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch
}
