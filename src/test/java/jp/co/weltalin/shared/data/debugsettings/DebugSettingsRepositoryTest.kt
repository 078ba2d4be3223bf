/*
 * Checks that DefaultDebugSettingsRepository reads its settings from a real Preferences DataStore
 * in a temporary file. Values are written through saveObject or a raw edit, then read back through
 * the repository's flows. Keys that are unset or cannot be decoded come back as defaults.
 */
package jp.co.weltalin.shared.data.debugsettings

import androidx.datastore.preferences.core.edit
import jp.co.weltalin.shared.data.debugsettings.model.DebugSettings
import jp.co.weltalin.shared.datastore.api.model.AssistMyScheduleDataType
import jp.co.weltalin.shared.datastore.di.createDataStore
import jp.co.weltalin.shared.datastore.saveObject
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.builtins.serializer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DebugSettingsRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Lazy creation waits until a test runs, when the TemporaryFolder rule has created its root. A
     * plain field would be initialized at construction, before the rule is applied.
     */
    private val dataStore by lazy { createDataStore { folder.root.resolve("debug.preferences_pb").absolutePath } }
    private val repository by lazy {
        // Reads go through the local data source on the IO dispatcher, and the repository maps
        // stored values to the DebugSettings model.
        DefaultDebugSettingsRepository(DefaultDebugSettingsLocalDataSource(Dispatchers.IO, dataStore))
    }

    @Test
    fun storedSettingsReachTheDomainModel() = runBlocking {
        // The value is stored serialized with the given serializer under the data source's own
        // key, so the repository decodes it exactly as it would in the app.
        dataStore.saveObject(
            DefaultDebugSettingsLocalDataSource.PreferencesKeys.AssistMyScheduleDataType.preferencesKey,
            AssistMyScheduleDataType.serializer(),
            AssistMyScheduleDataType.LOGIN_PROMOTION,
        )
        dataStore.saveObject(
            DefaultDebugSettingsLocalDataSource.PreferencesKeys.IsEnableStbShow.preferencesKey,
            Boolean.serializer(),
            true,
        )

        val settings = repository.debugSettingsFlow().first()

        assertEquals(DebugSettings.AssistMyScheduleDataType.LOGIN_PROMOTION, settings.assistMyScheduleDataType)
        assertEquals(true, settings.isEnableStbShow)
        // The unset flag and variation fall back to false and DEFAULT.
        assertEquals(false, settings.isEnableAutoDislikeMode)
        assertEquals(DebugSettings.UserVariationDataType.DEFAULT, settings.userVariationDataType)
    }

    @Test
    fun theStbShowAndAutoDislikeFlowsEachCarryTheirOwnSetting() = runBlocking {
        dataStore.saveObject(
            DefaultDebugSettingsLocalDataSource.PreferencesKeys.IsEnableStbShow.preferencesKey,
            Boolean.serializer(),
            true,
        )

        // The debug flag flow follows IsEnableStbShow. The assist flag flow follows the
        // auto-dislike setting, which is unset and therefore false.
        assertEquals(true, repository.getDebugFlagFlow().first())
        assertEquals(false, repository.getAssistFlagFlow().first())
    }

    @Test
    fun unreadableStoredValueFallsBackToDefault() = runBlocking {
        dataStore.edit {
            // The value is a JSON string, but it names no enum constant, so decoding fails.
            it[DefaultDebugSettingsLocalDataSource.PreferencesKeys.AssistMyScheduleDataType.preferencesKey] = "\"NO_SUCH\""
        }

        // The failed decode yields DEFAULT and no exception reaches the collector.
        assertEquals(DebugSettings.AssistMyScheduleDataType.DEFAULT, repository.assistMyScheduleFlow.first())
    }
}
