package jp.co.weltalin.android.yjtop.domain.repository.preference2

import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.coupon.PointActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The "coupon" preferences: the point activity (the day's article-reading mission) kept as JSON, and
 * the coupon brands' badges (the arrival time of each brand's newest coupon the user has seen).
 */
class PointActivityPreference(private val preference: Preference) {

    /**
     * Today's activity: the saved one when it is of today (date `yyyyMMdd`), else a new one with no
     * article read (also when the saved one cannot be read).
     */
    fun getPointActivity(): PointActivity {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return preference.getString(KEY_POINT_ACTIVITY, null)
            ?.let { runCatching { PointActivity.fromJson(it) }.getOrNull() }
            ?.takeIf { it.date == today }
            ?: PointActivity(today)
    }

    fun save(pointActivity: PointActivity) =
        preference.putString(KEY_POINT_ACTIVITY, ObjectMapper().writeValueAsString(pointActivity))

    /** Whether the brands' arrival times were recorded once (the first list shows no new badges). */
    fun isInitialized(): Boolean = preference.getBoolean(KEY_BRANDS_INITIALIZED, false)

    fun setInitialized(initialized: Boolean) = preference.putBoolean(KEY_BRANDS_INITIALIZED, initialized)

    /** The arrival time (epoch seconds) of brand [brandId]'s coupon last seen; 0 when none. */
    fun getLastAccessTime(brandId: String): Int = preference.getInt(KEY_BRAND_ACCESS + brandId, 0)

    fun setLastAccessTime(brandId: String, time: Int) = preference.putInt(KEY_BRAND_ACCESS + brandId, time)

    companion object {
        const val NAME = "coupon"
        private const val KEY_POINT_ACTIVITY = "point_activity"
        private const val KEY_BRANDS_INITIALIZED = "brands_initialized"
        private const val KEY_BRAND_ACCESS = "brand_access_"
    }
}
