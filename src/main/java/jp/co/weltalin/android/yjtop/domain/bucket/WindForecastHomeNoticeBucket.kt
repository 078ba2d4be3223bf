/*
 * Maps the control and negative arms of one experiment to bucket ids A410 and A411 through a
 * BucketInfo built for each constant.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import jp.co.weltalin.android.yjtop.domain.R

enum class WindForecastHomeNoticeBucket(bucketId: String, bucketName: Int) : Bucket {
    CONTROL("A410", R.string.bucket_name_wind_forecast_home_notice_control),
    NEGATIVE("A411", R.string.bucket_name_wind_forecast_home_notice_negative);

    /**
     * shouldFetch is passed as false, unlike the bucket enums that omit the argument and take
     * BucketInfo's default.
     */
    private val delegate =
        BucketInfo("mfn_62492", bucketId, R.string.experiment_name_wind_forecast_home_notice, bucketName, false)

    override val bucketId get() = delegate.bucketId
    val bucketName get() = delegate.bucketName
    override val experimentId get() = delegate.experimentId
    val experimentName get() = delegate.experimentName
    override val shouldFetch get() = delegate.shouldFetch
}
