/*
 * Persists radar screen settings in a Preferences DataStore named "Radar": the zoom level, the
 * tutorial and telemetry completion flags, and the last clicked badge id for each of five layers.
 * getStream turns each stored snapshot into a BadgeClickedSource, filling in defaults for missing
 * keys. Each update method writes one key in its own edit transaction. On first open, the nested
 * migration stamps a data version and copies older values from two legacy preference sources, so
 * reads already see the migrated values.
 */
package jp.co.weltalin.android.weather.data.datastore.repository

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import jp.co.weltalin.android.weather.data.datastore.PreferencesKey
import jp.co.weltalin.android.weather.data.datastore.createDataStoreDelegate
import jp.co.weltalin.android.weather.data.datastore.dataStoreBooleanKey
import jp.co.weltalin.android.weather.data.datastore.dataStoreDoubleKey
import jp.co.weltalin.android.weather.data.datastore.dataStoreIntKey
import jp.co.weltalin.android.weather.data.datastore.dataStoreStringKey
import jp.co.weltalin.android.weather.tool.util.extension.onErrorResumeEmpty
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import jp.co.weltalin.android.weather.core.radar.settings.BadgeClickedSource
import jp.co.weltalin.android.weather.core.radar.settings.RadarSettingsRepository

/**
 * The context is used only during construction, to resolve the DataStore and to build the
 * migration.
 */
class RadarSettingsRepositoryImpl(
    context: Context,
) : RadarSettingsRepository {

    /**
     * Emits a new value whenever the stored preferences change. Keys that were never written come
     * back as 9.0, false or an empty string, so collectors never see null fields.
     */
    override fun getStream(): Flow<BadgeClickedSource> {
        return dataStore.data.onErrorResumeEmpty().map { preferences ->
            BadgeClickedSource(
                zoomLevel = preferences[zoomLevelKey] ?: 9.0,
                isFinishedTutorial = preferences[isFinishedTutorialKey] ?: false,
                isFinishedTelemetry = preferences[isFinishedTelemetryKey] ?: false,
                typhoonClickedId = preferences[typhoonBadgeIdKey] ?: "",
                windClickedId = preferences[windBadgeIdKey] ?: "",
                lightningClickedId = preferences[lightningBadgeIdKey] ?: "",
                rainSnowClickedId = preferences[rainSnowBadgeIdKey] ?: "",
                snowDepthClickedId = preferences[snowDepthBadgeIdKey] ?: "",
            )
        }
    }

    /**
     * The value is clamped when it is written, not when it is read: 6.5 is stored as 9.0 and 7.0
     * is kept. NaN also becomes 9.0, because any comparison with NaN is false.
     */
    override suspend fun updateZoomLevel(zoomLevel: Double) {
        dataStore.edit { preferenceMap ->
            // Zoom levels below 7.0 fall back to the default of 9.0
            preferenceMap[zoomLevelKey] =
                if (7.0 <= zoomLevel) zoomLevel else 9.0
        }
    }

    /**
     * Each badge setter overwrites the previous id for its layer, and passing the same id again
     * rewrites an equal value.
     */
    override suspend fun updateBadgeClickedIdTyphoon(id: String) {
        dataStore.edit { preferenceMap ->
            preferenceMap[typhoonBadgeIdKey] = id
        }
    }

    override suspend fun updateBadgeClickedIdWind(id: String) {
        dataStore.edit { preferenceMap ->
            preferenceMap[windBadgeIdKey] = id
        }
    }

    override suspend fun updateBadgeClickedIdLightning(id: String) {
        dataStore.edit { preferenceMap ->
            preferenceMap[lightningBadgeIdKey] = id
        }
    }

    override suspend fun updateBadgeClickedIdRainSnow(id: String) {
        dataStore.edit { preferenceMap ->
            preferenceMap[rainSnowBadgeIdKey] = id
        }
    }

    override suspend fun updateBadgeClickedIdSnowDepth(id: String) {
        dataStore.edit { preferenceMap ->
            preferenceMap[snowDepthBadgeIdKey] = id
        }
    }

    override suspend fun updateIsFinishedTutorial(isFinished: Boolean) {
        dataStore.edit { preferenceMap ->
            preferenceMap[isFinishedTutorialKey] = isFinished
        }
    }

    override suspend fun updateIsFinishedTelemetry(isFinished: Boolean) {
        dataStore.edit { preferenceMap ->
            preferenceMap[isFinishedTelemetryKey] = isFinished
        }
    }

    companion object {
        /**
         * Marks that migration has run, and its absence is the sole trigger for
         * RadarSharedPreferencesMigration.
         */
        private val dataVersionKey = dataStoreIntKey(PreferencesKey.Radar.DATA_VERSION_INT)
        private val zoomLevelKey = dataStoreDoubleKey(PreferencesKey.Radar.ZOOM_LEVEL_DOUBLE)
        private val isFinishedTutorialKey = dataStoreBooleanKey(PreferencesKey.Radar.FINISHED_TUTORIAL_BOOLEAN)
        /**
         * Stored under the FINISHED_TELEMETRY2 key and filled during migration from
         * Main.READ_MAPBOX_TELEMETRY_DIALOG_BOOLEAN.
         */
        private val isFinishedTelemetryKey = dataStoreBooleanKey(PreferencesKey.Radar.FINISHED_TELEMETRY2_BOOLEAN)
        private val typhoonBadgeIdKey = dataStoreStringKey(PreferencesKey.Radar.BADGE_CLICKED_ID_TYPHOON_STRING)
        private val windBadgeIdKey = dataStoreStringKey(PreferencesKey.Radar.BADGE_CLICKED_ID_WIND_STRING)
        private val lightningBadgeIdKey = dataStoreStringKey(PreferencesKey.Radar.BADGE_CLICKED_ID_LIGHTNING_STRING)
        private val rainSnowBadgeIdKey = dataStoreStringKey(PreferencesKey.Radar.BADGE_CLICKED_ID_RAIN_SNOW_STRING)
        private val snowDepthBadgeIdKey = dataStoreStringKey(PreferencesKey.Radar.BADGE_CLICKED_ID_SNOW_DEPTH_STRING)
    }

    /**
     * Declared before the dataStore field because class properties initialize in order, and
     * reading this extension before its delegate is set would fail during construction.
     */
    private val Context.dataStore: DataStore<Preferences> by createDataStoreDelegate("Radar", listOf(
        RadarSharedPreferencesMigration(context)
    ))

    private val dataStore: DataStore<Preferences> = context.dataStore

    // Migration
    private class RadarSharedPreferencesMigration(private val context: Context) : DataMigration<Preferences> {
        /**
         * Nothing is removed from the legacy sources once migration finishes, so they are left as
         * they are.
         */
        override suspend fun cleanUp() = Unit
        override suspend fun shouldMigrate(currentData: Preferences) = currentData[dataVersionKey] == null
        override suspend fun migrate(currentData: Preferences): Preferences {
            // Starts from the current data, so keys already present are kept unless a migrate
            // helper overwrites them.
            val newPreferences = currentData.toMutablePreferences()

            // version1
            // version = 1
            newPreferences[dataVersionKey] = 1

            // The version is set above before any copying, so shouldMigrate returns false on later
            // opens even when both legacy sources are null and nothing else is copied.
            getLegacyPreferences(context)?.apply {
                newPreferences.migrateBooleanPreference(this, Main.READ_MAPBOX_TELEMETRY_DIALOG_BOOLEAN, isFinishedTelemetryKey)
            }

            // This source supplies the tutorial flag and four badge ids. The snow depth badge id
            // has no legacy key here, so it reads as an empty string until it is updated.
            getLegacyAltPreferences(context)?.apply {
                newPreferences.migrateBooleanPreference(this, Temp.ZOOM_RADAR_TUTORIAL2_BOOLEAN, isFinishedTutorialKey)
                newPreferences.migrateStringPreference(this, Temp.RADAR_BADGE_CLICK_ID_TYPHOON_STRING, typhoonBadgeIdKey)
                newPreferences.migrateStringPreference(this, Temp.RADAR_BADGE_CLICK_ID_WIND_STRING, windBadgeIdKey)
                newPreferences.migrateStringPreference(this, Temp.RADAR_BADGE_CLICK_ID_LIGHTNING_STRING, lightningBadgeIdKey)
                newPreferences.migrateStringPreference(this, Temp.RADAR_BADGE_CLICK_ID_RAIN_SNOW_STRING, rainSnowBadgeIdKey)
            }

            // The returned map becomes the stored data that getStream then emits from.
            return newPreferences
        }
    }
}
