package jp.co.weltalin.android.yjtop.domain.repository.preference2

import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.coupon.PointActivity

/**
 * The point activity (the day's article-reading mission) kept as JSON in the "coupon" preferences.
 */
class PointActivityPreference(private val preference: Preference) {

    /** The saved activity, or null when none is saved or the saved one cannot be read. */
    fun getPointActivity(): PointActivity? =
        preference.getString(KEY_POINT_ACTIVITY, null)?.let { runCatching { PointActivity.fromJson(it) }.getOrNull() }

    fun save(pointActivity: PointActivity) =
        preference.putString(KEY_POINT_ACTIVITY, ObjectMapper().writeValueAsString(pointActivity))

    companion object {
        const val NAME = "coupon"
        private const val KEY_POINT_ACTIVITY = "point_activity"
    }
}
