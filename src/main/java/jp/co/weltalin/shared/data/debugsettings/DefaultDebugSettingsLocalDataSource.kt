/*
 * Exposes debug settings as read-only flows over a Preferences DataStore. The enum supplies one
 * string key per setting. Each private flow is built once at construction through objectFlow, with
 * that key, a kotlinx.serialization serializer and a default value. The public overrides re-expose
 * those same flow instances. Nothing in this class writes, so the values reflect whatever else
 * updates the same DataStore.
 */
package jp.co.weltalin.shared.data.debugsettings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import jp.co.weltalin.shared.datastore.api.model.AssistDeliveryLinkedStatusDataType
import jp.co.weltalin.shared.datastore.api.model.AssistMyScheduleDataType
import jp.co.weltalin.shared.datastore.api.model.UserVariationDataType
import jp.co.weltalin.shared.datastore.objectFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer
import java.util.Locale

class DefaultDebugSettingsLocalDataSource(
	@Suppress("UNUSED") private val ioDispatcher: CoroutineDispatcher,
	private val dataStore: DataStore<Preferences>
) : DebugSettingsLocalDataSource {

	/**
	 * Each constant maps to a key that is its name in lower case, for example IsEnableStbShow
	 * becomes "isenablestbshow". Renaming a constant therefore changes the stored key and leaves
	 * earlier values unread.
	 */
	enum class PreferencesKeys {
		AssistMyScheduleDataType,
		AssistDeliveryLinkedStatusDataType,
		IsEnableStbShow,
		IsEnableAutoDislikeMode,
		UserVariationDataType,
		IsNeedRefreshToken;
		
		/**
		 * Locale.ROOT keeps the lowercasing independent of the device locale, so a locale with
		 * special casing rules for "I" cannot alter keys such as those starting with "Is".
		 */
		val preferencesKey: Preferences.Key<String>
			get() = stringPreferencesKey(name.lowercase(Locale.ROOT))
	}

	// AssistMyScheduleのデータストア
	private val assistMyScheduleFlow: Flow<AssistMyScheduleDataType> = dataStore.objectFlow(
		PreferencesKeys.AssistMyScheduleDataType.preferencesKey,
		AssistMyScheduleDataType.serializer(),
		AssistMyScheduleDataType.DEFAULT
	)

	// AssistDeliveryLinkedStatusのデータストア
	private val assistDeliveryLinkedStatusFlow: Flow<AssistDeliveryLinkedStatusDataType> = dataStore.objectFlow(
		PreferencesKeys.AssistDeliveryLinkedStatusDataType.preferencesKey,
		AssistDeliveryLinkedStatusDataType.serializer(),
		AssistDeliveryLinkedStatusDataType.DEFAULT
	)

	// STBの表示設定のデータストア
	private val stbShowFlow: Flow<Boolean> = dataStore.objectFlow(
		PreferencesKeys.IsEnableStbShow.preferencesKey,
		Boolean.serializer(),
		false
	)

	// AutoDislikeModeのデータストア
	private val autoDislikeModeFlow: Flow<Boolean> = dataStore.objectFlow(
		PreferencesKeys.IsEnableAutoDislikeMode.preferencesKey,
		Boolean.serializer(),
		false
	)

	// UserVariationのデータストア
	private val userVariationFlow: Flow<UserVariationDataType> = dataStore.objectFlow(
		PreferencesKeys.UserVariationDataType.preferencesKey,
		UserVariationDataType.serializer(),
		UserVariationDataType.DEFAULT
	)

	/**
	 * Stored as a serialized Boolean with false as the default, like the STB and auto-dislike
	 * flags.
	 */
	private val needRefreshTokenFlow: Flow<Boolean> = dataStore.objectFlow(
		PreferencesKeys.IsNeedRefreshToken.preferencesKey,
		Boolean.serializer(),
		false
	)

	/**
	 * Each override returns the flow created at construction rather than building a new one on
	 * every access.
	 */
	override val assistDeliveryLinkedStatus = assistDeliveryLinkedStatusFlow
	override val assistMySchedule = assistMyScheduleFlow
	override val userVariation = userVariationFlow
	override val autoDislikeMode = autoDislikeModeFlow
	override val stbShow = stbShowFlow
	override val needRefreshToken = needRefreshTokenFlow
}
