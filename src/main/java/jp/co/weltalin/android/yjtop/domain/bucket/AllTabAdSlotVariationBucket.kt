/*
 * Lists the control and test buckets of one experiment, and pairs each bucket id with a string
 * resource for its display name.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class AllTabAdSlotVariationBucket(bucketId: String, val bucketName: Int) : Bucket {
    CONTROL("A416", R.string.all_tab_ad_slot_variation_bucket_control),
    TEST("A417", R.string.all_tab_ad_slot_variation_bucket_test),
    ;

    /**
     * Every constant builds its own BucketInfo with the same experiment id, and the Bucket
     * overrides below read through to it.
     */
    private val info = BucketInfo("mfn_63335", bucketId, R.string.all_tab_ad_slot_variation_experiment_name, bucketName)

    override val bucketId: String by info::bucketId
    override val experimentId: String by info::experimentId

    val experimentName: Int by info::experimentName
    override val shouldFetch: Boolean by info::shouldFetch

}
