/*
 * Defines the two item kinds a recommendation block can hold as a sealed hierarchy, so a when over
 * them must cover both. The second kind also derives the whole days left until its end time from
 * the device clock.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.concurrent.TimeUnit

sealed class StbXrecoItem : Serializable {
    data class StbTrecoItem(
            val defaultPrice: Int,
            val shippingCode: Int,
            val name: String,
            val code: String,
            val url: String,
            val imageUrl: String,
            val price: Int,
            val storeId: String,
            val ultLog: String,
            val analysis: String
    ) : StbXrecoItem() {
        companion object {
            private const val serialVersionUID = -14722L
        }
    }

    data class StbUrecoItem(
            val name: String,
            val url: String,
            val imageUrl: String,
            val price: Int,
            val endTime: Long,
            val isFixedPrice: Boolean,
            val isFlea: Boolean
    ): StbXrecoItem() {
        companion object {
            private const val serialVersionUID = -21892L
        }

        private val currentUnixtime: Long
            get() {
                val timeMsec = System.currentTimeMillis()
                return TimeUnit.MILLISECONDS.toSeconds(timeMsec)
            }

        /**
         * Recomputed from the clock on every read and never stored, and it expects endTime in Unix
         * seconds. For example, 3 days 5 hours left gives 3, and an endTime two days past gives
         * -2.
         */
        val leftDays: Int
            get() {
                val leftTimeSec = endTime - currentUnixtime
                val leftDays = leftTimeSec / 86400
                return Math.floor(leftDays.toDouble()).toInt()
            }
    }
}
