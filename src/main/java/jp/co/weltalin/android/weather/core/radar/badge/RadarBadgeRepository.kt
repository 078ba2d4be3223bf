/*
 * Suspending source of radar badges, returned wrapped in a Result.
 */
package jp.co.weltalin.android.weather.core.radar.badge

interface RadarBadgeRepository {
    suspend fun badges(): Result<RadarBadges>
}
