package jp.co.weltalin.android.yjtop.domain.bucket

import androidx.annotation.StringRes

/**
 * The values of one bucket, with the names the debug screen shows for the experiment and the
 * bucket; the experiment enums delegate to it.
 */
data class BucketInfo @JvmOverloads constructor(
    override val experimentId: String,
    override val bucketId: String,
    @StringRes val experimentName: Int = 0,
    @StringRes val bucketName: Int = 0,
    override val shouldFetch: Boolean = true
) : Bucket
