/*
 * Records which radar features the user has already experienced as boolean flags in a Preferences
 * DataStore named "RadarExperience", and exposes them as one combined state stream. Each
 * experienced method sets a single flag to true in its own edit, and no method here ever sets a
 * flag back to false. getStream turns every stored snapshot into a RadarExperienceState, reading
 * absent keys as false. The store is created with DataVersionMigration, which writes a data
 * version of 1 when no version is stored yet.
 */
package jp.co.weltalin.android.weather.data.datastore.repository

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import jp.co.weltalin.android.weather.data.datastore.PreferencesKey
import jp.co.weltalin.android.weather.data.datastore.createDataStoreDelegate
import jp.co.weltalin.android.weather.data.datastore.dataStoreBooleanKey
import jp.co.weltalin.android.weather.data.datastore.dataStoreIntKey
import jp.co.weltalin.android.weather.tool.util.extension.onErrorResumeEmpty
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import jp.co.weltalin.android.weather.core.radar.settings.RadarExperienceRepository
import jp.co.weltalin.android.weather.core.radar.settings.RadarExperienceState

class RadarExperienceRepositoryImpl(
    context: Context
) : RadarExperienceRepository {

    /**
     * The extension property is declared inside the class, so this store is only reachable through
     * the field below, and the version migration is passed in when the store is created.
     */
    private val Context.dataStore by createDataStoreDelegate(
        name = "RadarExperience",
        migrations = listOf(DataVersionMigration())
    )

    /**
     * Resolved once at construction, so all write methods and getStream work on this same store
     * instance.
     */
    private val dataStore = context.dataStore

    override suspend fun experiencedPostButton() {
        // edit applies the change as one transaction and suspends until it is written, and calling
        // it again when the flag is already true leaves the stored value unchanged.
        dataStore.edit {
            it[postButtonKey] = true
        }
    }

    override suspend fun experiencedTimeSeek() {
        dataStore.edit {
            it[timeSeekKey] = true
        }
    }

    override suspend fun experiencedAreaWeather() {
        dataStore.edit {
            it[areaWeatherKey] = true
        }
    }

    override suspend fun experiencedModeRain() {
        dataStore.edit {
            it[modeRainKey] = true
        }
    }

    override suspend fun experiencedModeTyphoon() {
        dataStore.edit {
            it[modeTyphoonKey] = true
        }
    }

    override suspend fun experiencedModeWind() {
        dataStore.edit {
            it[modeWindKey] = true
        }
    }

    override suspend fun experiencedModeLightning() {
        dataStore.edit {
            it[modeLightningKey] = true
        }
    }

    override suspend fun experiencedModeRainSnow() {
        dataStore.edit {
            it[modeRainSnowKey] = true
        }
    }

    override suspend fun experiencedExpandRain() {
        dataStore.edit {
            it[expandRainKey] = true
        }
    }

    override suspend fun experiencedModeSnowDepth() {
        dataStore.edit {
            it[modeSnowDepthKey] = true
        }
    }

    override suspend fun experiencedExpandSnowDepth() {
        dataStore.edit {
            it[expandSnowDepthKey] = true
        }
    }

    override suspend fun experiencedExpandTyphoon() {
        dataStore.edit {
            it[expandTyphoonKey] = true
        }
    }

    override suspend fun experiencedExpandWind() {
        dataStore.edit {
            it[expandWindKey] = true
        }
    }

    override fun getStream(): Flow<RadarExperienceState> {
        return dataStore.data
            .onErrorResumeEmpty()
            .map {
                // A key that was never written reads as null and becomes false. For example, a
                // fresh store emits a state with all thirteen flags false, and after
                // experiencedTimeSeek the next emission has only timeSeek set to true.
                RadarExperienceState(
                    postButton = it[postButtonKey] ?: false,
                    timeSeek = it[timeSeekKey] ?: false,
                    areaWeather = it[areaWeatherKey] ?: false,
                    modeRain = it[modeRainKey] ?: false,
                    modeTyphoon = it[modeTyphoonKey] ?: false,
                    modeWind = it[modeWindKey] ?: false,
                    modeLightning = it[modeLightningKey] ?: false,
                    modeRainSnow = it[modeRainSnowKey] ?: false,
                    modeSnowDepth = it[modeSnowDepthKey] ?: false,
                    expandRain = it[expandRainKey] ?: false,
                    expandTyphoon = it[expandTyphoonKey] ?: false,
                    expandWind = it[expandWindKey] ?: false,
                    expandSnowDepth = it[expandSnowDepthKey] ?: false
                )
            }
    }

    /**
     * These keys are shared by every instance and by DataVersionMigration, which reads
     * dataVersionKey from here.
     */
    companion object {
        /**
         * This key is not mapped into RadarExperienceState and is only read and written by the
         * migration.
         */
        private val dataVersionKey = dataStoreIntKey(PreferencesKey.RadarExperience.DATA_VERSION_INT)
        private val postButtonKey = dataStoreBooleanKey(PreferencesKey.RadarExperience.POST_BUTTON_BOOLEAN)
        private val timeSeekKey = dataStoreBooleanKey(PreferencesKey.RadarExperience.TIME_SEEK_BOOLEAN)
        private val areaWeatherKey = dataStoreBooleanKey(PreferencesKey.RadarExperience.AREA_WEATHER_BOOLEAN)
        private val modeRainKey = dataStoreBooleanKey(PreferencesKey.RadarExperience.MODE_RAIN_BOOLEAN)
        private val modeTyphoonKey = dataStoreBooleanKey(PreferencesKey.RadarExperience.MODE_TYPHOON_BOOLEAN)
        private val modeWindKey = dataStoreBooleanKey(PreferencesKey.RadarExperience.MODE_WIND_BOOLEAN)
        private val modeLightningKey =
            dataStoreBooleanKey(PreferencesKey.RadarExperience.MODE_LIGHTNING_BOOLEAN)
        private val modeRainSnowKey =
            dataStoreBooleanKey(PreferencesKey.RadarExperience.MODE_RAIN_SNOW_BOOLEAN)
        private val modeSnowDepthKey =
            dataStoreBooleanKey(PreferencesKey.RadarExperience.MODE_SNOW_DEPTH_BOOLEAN)
        private val expandRainKey = dataStoreBooleanKey(PreferencesKey.RadarExperience.EXPAND_RAIN_BOOLEAN)
        private val expandTyphoonKey =
            dataStoreBooleanKey(PreferencesKey.RadarExperience.EXPAND_TYPHOON_BOOLEAN)
        private val expandWindKey = dataStoreBooleanKey(PreferencesKey.RadarExperience.EXPAND_WIND_BOOLEAN)
        private val expandSnowDepthKey =
            dataStoreBooleanKey(PreferencesKey.RadarExperience.EXPAND_SNOW_DEPTH_BOOLEAN)
    }

    /**
     * Makes sure a stored data version exists without touching any of the experience flags.
     */
    private class DataVersionMigration : DataMigration<Preferences> {

        /**
         * Returns true only while no version is stored, so once migrate has written 1 this check
         * is false and the migration does not run again.
         */
        override suspend fun shouldMigrate(currentData: Preferences): Boolean {
            return currentData[dataVersionKey] == null
        }

        /**
         * Works on a mutable copy of the current preferences, so any flags already present are
         * kept and only the version key is added.
         */
        override suspend fun migrate(currentData: Preferences): Preferences {
            return currentData.toMutablePreferences().apply {
                this[dataVersionKey] = 1
            }
        }

        /**
         * Nothing needs cleaning up here, since migrate only adds one key.
         */
        override suspend fun cleanUp() {}
    }
}
