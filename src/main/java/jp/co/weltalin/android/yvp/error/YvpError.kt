/*
 * Lists player error kinds, each with a numeric code, grouped as the inline comments label them.
 * An exception can be attached to a constant to produce a readable detail string.
 */
package jp.co.weltalin.android.yvp.error

enum class YvpError(val code: Int) {
    // GETDELIVERY Flow
    INVALID_PLAYLIST_URL(code = 11201),
    INVALID_DELIVERY(code = 11202),
    CANNOT_PLAYBACK_VIDEO(code = 11203),
    CANNOT_LOAD_VIDEO(code = 11204),
    CANNOT_CREATE_PLAYER(code = 11205),

    // Api
    MALFORMED_URL(code = 12201),
    CANNOT_CONNECT_TO_SERVER(code = 12202),
    CANNOT_PARSE_JSON(code = 12203),
    LOOPER_IS_NILL(code = 12204),
    UNAVAILABLE_PROTOCOL(code = 12205),
    UNAVAILABLE_IO(code = 12206),
    CONNECTION_TIMEOUT(code = 12207),
    INVALID_ASPECT_RATIO(code = 12208),

    // ERROR_CODE
    // 地域制限で閲覧禁止
    INVALID_VIDEO_REGION_RESTRICTION_DENIED(13201),

    // デバイス制限で閲覧禁止
    INVALID_VIDEO_DEVICE_DENIED(13202),

    // アクセス禁止の動画
    INVALID_VIDEO_ACCESS_FORBIDDEN(13203),

    // アクセス期間外
    INVALID_VIDEO_OUT_OF_TERM(13204),

    // ドメイン制限
    INVALID_VIDEO_DOMAIN_DENIED(13205),

    // セッション
    CANNOT_CREATE_SESSIONID(24202);

    /**
     * Enum constants are single shared instances, so an exception attached here is seen by every
     * holder of this constant until it is replaced.
     */
    internal var exception: Exception? = null

    /**
     * Prefers the exception's message, then its class's simple name, then the constant's name; for
     * example, an IOException with no message gives "IOException".
     */
    val detail: String
        get() = getExceptionDetail(exception) ?: name

    internal fun getExceptionDetail(exception: Exception?): String? {
        return exception?.message ?: exception?.javaClass?.simpleName
    }

    companion object {
        /**
         * Mutates and returns the same constant; calling this without an exception clears any
         * exception attached earlier.
         */
        fun attachException(error: YvpError, e: Exception? = null): YvpError {
            error.exception = e
            return error
        }
    }
}
