package jp.co.weltalin.android.yjtop.domain.repository.preference2

import android.util.Base64
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushTypes
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The push opt-in state, in the "push_optin" preferences: the notification categories the device
 * takes (on until switched off; sports, baseball and soccer off), the personal push types and when
 * they were last fetched, when the opt-in was last registered, and whether a failed opt-in is to be
 * sent again.
 */
class PushOptinPreference(private val preference: Preference) {

    fun emergencyOptin(): Boolean = preference.getBoolean(KEY_EMERGENCY, true)

    fun disasterOptin(): Boolean = preference.getBoolean(KEY_DISASTER, true)

    fun saveDisasterOptin(optin: Boolean) = preference.putBoolean(KEY_DISASTER, optin)

    /** The disaster push's detail choices (settings, type ids, region codes) as sent with it; "" while none was made. */
    fun getDisasterSettings(): String = preference.getString(KEY_DISASTER_SETTINGS, null) ?: ""

    fun getDisasterTypes(): String = preference.getString(KEY_DISASTER_TYPES, null) ?: ""

    fun getDisasterRegions(): String = preference.getString(KEY_DISASTER_REGIONS, null) ?: ""

    fun weatherOptin(): Boolean = preference.getBoolean(KEY_WEATHER, true)

    fun rainOptin(): Boolean = preference.getBoolean(KEY_RAIN, true)

    fun newsOptin(): Boolean = preference.getBoolean(KEY_NEWS, true)

    fun saveNewsOptin(optin: Boolean) = preference.putBoolean(KEY_NEWS, optin)

    fun localOptin(): Boolean = preference.getBoolean(KEY_LOCAL, true)

    fun saveLocalOptin(optin: Boolean) = preference.putBoolean(KEY_LOCAL, optin)

    fun crimeOptin(): Boolean = preference.getBoolean(KEY_CRIME, true)

    fun saveCrimeOptin(optin: Boolean) = preference.putBoolean(KEY_CRIME, optin)

    fun trafficOptin(): Boolean = preference.getBoolean(KEY_TRAFFIC, true)

    fun campaignOptin(): Boolean = preference.getBoolean(KEY_CAMPAIGN, true)

    fun sportsSetting(): Boolean = preference.getBoolean(KEY_SPORTS, false)

    fun saveSportsSetting(enabled: Boolean) = preference.putBoolean(KEY_SPORTS, enabled)

    fun recommendOptin(): Boolean = preference.getBoolean(KEY_RECOMMEND, false)

    fun saveRecommendOptin(optin: Boolean) = preference.putBoolean(KEY_RECOMMEND, optin)

    fun isBaseballOptin(): Boolean = preference.getBoolean(KEY_BASEBALL, false)

    fun saveBaseballOptin(optin: Boolean) = preference.putBoolean(KEY_BASEBALL, optin)

    fun isSoccerOptin(): Boolean = preference.getBoolean(KEY_SOCCER, false)

    fun saveSoccerOptin(optin: Boolean) = preference.putBoolean(KEY_SOCCER, optin)

    /** The weather notifications (rain cloud, heat, temperature difference): off until switched on. */
    fun isRainCloudEnabled(): Boolean = preference.getBoolean(KEY_RAIN_CLOUD, false)

    fun setRainCloudEnabled(enabled: Boolean) = preference.putBoolean(KEY_RAIN_CLOUD, enabled)

    fun isHeatsEnabled(): Boolean = preference.getBoolean(KEY_HEATS, false)

    fun setHeatsEnabled(enabled: Boolean) = preference.putBoolean(KEY_HEATS, enabled)

    fun isTemperatureDiffEnabled(): Boolean = preference.getBoolean(KEY_TEMPERATURE_DIFF, false)

    fun setTemperatureDiffEnabled(enabled: Boolean) = preference.putBoolean(KEY_TEMPERATURE_DIFF, enabled)

    /** Whether the browser's push promotion is switched off for this device. */
    fun isPushTargetExcluded(): Boolean = preference.getBoolean(KEY_TARGET_EXCLUDED, false)

    fun saveRegistered(registered: Boolean) = preference.putBoolean(KEY_REGISTERED, registered)

    /** An opt-in is registered again when none was, or the last one was before [expiredTime] (epoch ms). */
    fun needsOptinRegistration(expiredTime: Long): Boolean {
        val registered = preference.getLong(KEY_REGISTERED_TIME, 0L)
        return registered == 0L || registered < expiredTime
    }

    fun markOptinRegistered() = preference.putLong(KEY_REGISTERED_TIME, System.currentTimeMillis())

    /** A failed opt-in forgets the last registration, so the next start registers again. */
    fun markOptinFailed() = preference.remove(KEY_REGISTERED_TIME)

    fun requestOptinRetry() = preference.putBoolean(KEY_RETRY, true)

    fun clearOptinRetry() = preference.putBoolean(KEY_RETRY, false)

    fun isOptinRetryRequested(): Boolean = preference.getBoolean(KEY_RETRY, false)

    fun loadPersonalPushTypes(): PersonalPushTypes? = preference.getString(KEY_TYPES, null)?.let {
        runCatching { ObjectInputStream(ByteArrayInputStream(Base64.decode(it, Base64.NO_WRAP))).use { input -> input.readObject() as PersonalPushTypes } }
            .getOrNull()
    }

    fun savePersonalPushTypes(types: PersonalPushTypes) {
        val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(types) } }.toByteArray()
        preference.putString(KEY_TYPES, Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    fun personalPushTypesUpdatedTime(): Long = preference.getLong(KEY_TYPES_UPDATED, 0L)

    fun savePersonalPushTypesUpdatedTime(time: Long) = preference.putLong(KEY_TYPES_UPDATED, time)

    /** Whether the local emergency push was taken from the home's emergency card (off until then). */
    fun isLocalEmgOptin(): Boolean = preference.getBoolean(KEY_LOCAL_EMG, false)

    fun setLocalEmgOptin(optin: Boolean) = preference.putBoolean(KEY_LOCAL_EMG, optin)

    companion object {
        const val NAME = "push_optin"
        private const val KEY_EMERGENCY = "emergency"
        private const val KEY_DISASTER = "disaster"
        private const val KEY_DISASTER_SETTINGS = "disaster_settings"
        private const val KEY_DISASTER_TYPES = "disaster_types"
        private const val KEY_DISASTER_REGIONS = "disaster_regions"
        private const val KEY_CRIME = "crime"
        private const val KEY_WEATHER = "weather"
        private const val KEY_RAIN = "rain"
        private const val KEY_NEWS = "news"
        private const val KEY_LOCAL = "local"
        private const val KEY_TRAFFIC = "traffic"
        private const val KEY_CAMPAIGN = "campaign"
        private const val KEY_SPORTS = "sports"
        private const val KEY_BASEBALL = "baseball"
        private const val KEY_SOCCER = "soccer"
        private const val KEY_RECOMMEND = "recommend"
        private const val KEY_RAIN_CLOUD = "raincloud"
        private const val KEY_HEATS = "heats"
        private const val KEY_TEMPERATURE_DIFF = "tempdiff"
        private const val KEY_TARGET_EXCLUDED = "push_target_excluded"
        private const val KEY_REGISTERED = "registered"
        private const val KEY_REGISTERED_TIME = "registered_time"
        private const val KEY_RETRY = "optin_retry"
        private const val KEY_TYPES = "personal_push_types"
        private const val KEY_TYPES_UPDATED = "personal_push_types_updated"
        private const val KEY_LOCAL_EMG = "local_emg"
    }
}
