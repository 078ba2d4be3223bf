/*
 * Builds the search settings object that Jackson turns into JSON, with nested objects for
 * clipboard, setting, options, log and an optional browsingQuery. The constructor is private, so
 * callers go through create, which adds the gender value, the parsed birth year and a new session
 * id. Every nested object is built once in a property initializer from the constructor arguments,
 * so the model is fixed after it is created.
 */
package jp.co.weltalin.android.yjtop.search.model

import androidx.annotation.Keep
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import jp.co.weltalin.android.yjtop.domain.model.YConnectUserInfo
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SearchPreferenceRepository
import java.util.UUID

@Keep
class SettingsModel private constructor(
    @JsonProperty("history") val history: List<String>,
    clipboardText: String,
    clipboardCount: Int,
    preference: SearchPreferenceRepository,
    appId: String,
    gen: Int,
    yearOfBirth: Int,
    spaceId: String,
    page: String,
    sessionId: String,
    browsingQueryValue: String,
) {

    /**
     * The top-level "page" key is always "android". The caller's page argument only reaches
     * log.page.
     */
    @JsonProperty("page")
    private val page = "android"

    @Keep
    private data class Clipboard(
        @JsonProperty("value") val value: String,
        @JsonProperty("count") val count: Int
    )

    @JsonProperty("clipboard")
    private val clipboard = Clipboard(clipboardText, clipboardCount)

    @Keep
    private data class Setting(
        @JsonProperty("suggest") val suggest: Boolean,
        @JsonProperty("history") val history: Boolean,
        @JsonProperty("clipboard") val clipboard: Boolean,
        @JsonProperty("browsingDomain") val browsingDomain: Boolean,
    )

    /**
     * The history flag needs both the preference and a non-empty list: history enabled with an
     * empty list gives false. The browsingDomain flag is true exactly when browsingQuery below is
     * non-null.
     */
    @JsonProperty("setting")
    private val setting = Setting(
        preference.isSuggestEnabled(),
        preference.isHistoryEnabled() && history.isNotEmpty(),
        preference.isClipboardEnabled(),
        browsingQueryValue.isNotEmpty()
    )

    @Keep
    private data class Options(
        @JsonProperty("appid") val appId: String,
        @JsonProperty("gen") val gen: Int,
        @JsonProperty("yob") val yob: Int
    ) {
        /**
         * These are declared in the body, not the constructor, so they stay out of the data
         * class's equals, copy and componentN, but Jackson still writes them.
         */
        @JsonProperty("eappid") val eappid: String = ""
        @JsonProperty(".src") val src: String = "ytop"
    }

    @JsonProperty("options")
    private val options = Options(appId, gen, yearOfBirth)

    @Keep
    private data class Log(
        @JsonProperty("spaceid") val spaceId: String,
        @JsonProperty("page") val page: String,
        @JsonProperty("sessionId") val sessionId: String
    ) {
        @JsonProperty("apptype") val apptype: String = "app"
        // Read from DomainRegistry each time a Log is built, which happens once per SettingsModel.
        @JsonProperty("mtestid") val mtestid: String = DomainRegistry.getInstance().preferenceRepositories.debug().getMtestId()
        @JsonProperty("useCL") val useCL: Boolean = true
    }

    /**
     * Inside initializers the constructor parameter page hides the property above, so the log gets
     * the caller's page rather than "android".
     */
    @JsonProperty("log")
    private val log = Log(spaceId, page, sessionId)

    @Keep
    private data class BrowsingQuery(
        @JsonProperty("value") val value: String,
    )

    // Omitted from the JSON when there is no browsing query
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("browsingQuery")
    private val browsingQuery = if (browsingQueryValue.isNotEmpty()) BrowsingQuery(browsingQueryValue) else null

    companion object {
        /**
         * A birthDay such as "1985" gives 1985, while "" or "unknown" gives -1.
         */
        private const val INVALID_YEAR_OF_BIRTH = -1

        // Falls back to INVALID_YEAR_OF_BIRTH when the birth year is not numeric
        private fun parseYearOfBirth(userInfo: YConnectUserInfo) =
            userInfo.birthDay.toIntOrNull() ?: INVALID_YEAR_OF_BIRTH

        fun create(
            history: List<String>,
            clipboardText: String,
            clipboardCount: Int,
            preference: SearchPreferenceRepository,
            userInfo: YConnectUserInfo,
            spaceId: String,
            page: String,
            browsingQueryValue: String,
        ) =
            SettingsModel(
                history,
                clipboardText,
                clipboardCount,
                preference,
                "YOUR_APP_ID",
                userInfo.gender.value,
                parseYearOfBirth(userInfo),
                spaceId,
                page,
                createSessionId(),
                browsingQueryValue
            )

        /**
         * Returns a random UUID string. It is public, so callers can also use it for their own
         * ids.
         */
        fun createSessionId() = UUID.randomUUID().toString()
    }
}
