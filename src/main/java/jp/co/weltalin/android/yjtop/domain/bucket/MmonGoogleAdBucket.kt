/*
 * Lists four buckets of one experiment: a non-target segment, a positive control and two test
 * groups.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class MmonGoogleAdBucket(bucketId: String, val bucketName: Int) : Bucket {

    NON_TARGET("", R.string.mmon_google_ad_bucket_non_target),
    /**
     * CONTROL, TEST1 and TEST2 use consecutive bucket ids, while NON_TARGET has none of its own.
     */
    CONTROL("A368", R.string.mmon_google_ad_bucket_control), // ポジティブ
    TEST1("A369", R.string.mmon_google_ad_bucket_test1),
    TEST2("A370", R.string.mmon_google_ad_bucket_test2),
    ;

    /**
     * The four constants share this experiment id and name resource.
     */
    private val info = BucketInfo("mfn_45326", bucketId, R.string.mmon_google_ad_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch
}
