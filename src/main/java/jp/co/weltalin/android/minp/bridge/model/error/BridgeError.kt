/*
 * Pairs an identifier with an error record holding a numeric code, a domain string and a message.
 * Companion factories build preset records through a constructor that copies the code and domain
 * from one ErrorType entry.
 */
package jp.co.weltalin.android.minp.bridge.model.error

data class BridgeError(
    val id: String,
    val error: Error
) {
    data class Error(
        val code: Int,
        val domain: String,
        val message: String
    ) {
        /**
         * Takes the code and domain from the enum entry, so callers supply only the message; e.g.
         * ERROR_104 gives 104 and "permission_error:minp".
         */
        constructor(errorType: ErrorType, message: String) : this(
            errorType.code,
            errorType.domain,
            message
        )

        companion object {
            fun invokeError() = Error(ErrorType.ERROR_100, "invoke error")
            fun locationError() = Error(ErrorType.ERROR_104, "location error")
            fun invalidParameterError() = Error(ErrorType.ERROR_200, "invalid_parameter")
            fun initializedError() = Error(ErrorType.ERROR_202, "Not Initialized")
            fun internalError() = Error(ErrorType.ERROR_201, "internal error")
            fun invalidError() = Error(ErrorType.ERROR_103, "request parameter is invalid")
            // Shares ERROR_201 with internalError, so only the message tells these two apart.
            fun openMapError() = Error(ErrorType.ERROR_201, "failed to open yahoo map")
            fun configError() = Error(ErrorType.ERROR_211, "Config error")
        }
    }

    enum class ErrorType(val code: Int, val domain: String) {
        ERROR_100(100, "system_error"),
        ERROR_101(101, "permission_error:system"),
        ERROR_102(102, "invalid_message"),
        ERROR_103(103, "bad_request"),
        ERROR_104(104, "permission_error:minp"),

        ERROR_200(200, "invalid_parameter"),
        ERROR_201(201, "open_error"),
        ERROR_202(202, "map"),

        ERROR_211(211, "config_error")
    }
}
