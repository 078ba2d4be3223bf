/*
 * Defines five buckets of one experiment, a control and four tests, each with a bucket id and a
 * name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class NewsWebViewBucket(bucketId: String, val bucketName: Int) : Bucket {

    /**
     * Bucket ids run consecutively from CONTROL through TEST4.
     */
    CONTROL("A382", R.string.news_web_view_bucket_control),
    TEST1("A383", R.string.news_web_view_bucket_test1),
    TEST2("A384", R.string.news_web_view_bucket_test2),
    TEST3("A385", R.string.news_web_view_bucket_test3),
    TEST4("A386", R.string.news_web_view_bucket_test4),
    ;

    /**
     * Every constant passes its own id and name but the same experiment id and name resource;
     * shouldFetch keeps BucketInfo's default.
     */
    private val info = BucketInfo("mfn_39030", bucketId, R.string.news_web_view_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch

}
