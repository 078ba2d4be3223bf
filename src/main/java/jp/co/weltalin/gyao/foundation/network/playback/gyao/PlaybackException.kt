package jp.co.weltalin.gyao.foundation.network.playback.gyao

import com.apollographql.apollo.api.Response
import jp.co.weltalin.gyao.foundation.player.Player

class PlaybackException : Player.PlayerException {

    companion object PlaybackExceptionFactory {
        /**
         * Uses only the first entry of response.errors, which must be non-null and non-empty or this
         * throws. If there is no "code" in the extensions, the code falls back to "UNKNOWN".
         */
        fun fromResponse(response: Response<ContentQuery.Data>): PlaybackException {
            return response.errors!!
                .let { it[0] }
                .let { error ->
                    val code = (error.customAttributes["extensions"] as Map<String, Any>?)?.get("code")
                        ?.let { it as String }
                        ?: "UNKNOWN"
                    // This cast throws if the response's operation is not a ContentQuery.
                    val contentId = (response.operation as ContentQuery).contentId()
                    PlaybackException(code, contentId, error.message)
                }
        }
    }

    private val code: String
    private val contentId: String

    constructor(code: String, contentId: String, message: String = "") : super(message) {
        this.code = code
        this.contentId = contentId
    }

    /**
     * Wrapped exceptions always get the code "UNKNOWN", the same fallback fromResponse uses.
     */
    constructor(contentId: String, exception: Exception): super(exception) {
        this.code = "UNKNOWN"
        this.contentId = contentId
    }

}
