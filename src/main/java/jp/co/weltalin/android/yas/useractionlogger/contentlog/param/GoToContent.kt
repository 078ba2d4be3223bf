/*
 * Holds the parameters of a log entry for moving to a piece of content and turns them into JSON
 * for AbstractAction. createJson encodes every field using the companion's Json settings, so null
 * fields drop their keys. viewSession must be assigned from inside the module before createJson is
 * called.
 */
package jp.co.weltalin.android.yas.useractionlogger.contentlog.param

import java.util.UUID
import jp.co.weltalin.android.yas.useractionlogger.core.useractionlog.AbstractAction
import jp.co.weltalin.android.yas.useractionlogger.core.useractionlog.ActionId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * コンテンツに遷移したことを表すログ
 */
@Serializable
public data class GoToContent @JvmOverloads public constructor(
    @SerialName("content_id") private val contentID: String?,
    @SerialName("id_type") private val contentIDType: String?,
    @SerialName("element_id") private val elementID: String? = null,
    @SerialName("ss_join_id") private val ssJoinID: String? = null,
    @SerialName("ss_join_id_type") private val ssJoinIDType: String? = null,
    @SerialName("mtestid") private val mTestID: String? = null,
) : AbstractAction(actionId) {

    public companion object {
        /**
         * Passed to the AbstractAction constructor, so every instance shares this one id.
         */
        private val actionId = ActionId.of("go_to_content")
        @Suppress("JSON_FORMAT_REDUNDANT")
        private val json = Json {
            // Nullとして省略されるのではなく、キーごと省略されるようにする
            explicitNulls = false
            // With explicitNulls off, a null field still loses its key, whether it was defaulted
            // or passed in.
            encodeDefaults = true
        }
    }
    /**
     * Stored under "view_session" and converted by UuidSerializer.
     */
    @SerialName("view_session")
    @Serializable(with = UuidSerializer::class)
    internal lateinit var viewSession: UUID
    /**
     * Encodes the whole object, including view_session, with the companion's Json settings.
     */
    override fun createJson(): JsonElement {
        return json.encodeToJsonElement(serializer(), this)
    }
}
