/*
 * Defines three buckets of one experiment, a control and two tests, each with its own id and name
 * resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class ComicWebtoonBucket(bucketId: String, val bucketName: Int) : Bucket {

    CONTROL("A397", R.string.comic_webtoon_bucket_control),
    TEST1("A398", R.string.comic_webtoon_bucket_test1),
    TEST2("A399", R.string.comic_webtoon_bucket_test2),
    ;

    /**
     * All three constants share one experiment id; TEST1 and TEST2 differ from CONTROL only in
     * bucket id and name.
     */
    private val info = BucketInfo("mfn_52652", bucketId, R.string.comic_webtoon_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch

}
