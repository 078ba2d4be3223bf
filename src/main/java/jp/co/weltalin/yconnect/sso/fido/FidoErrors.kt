/*
 * Error kinds of the FIDO flows. The sign, register and promotion kinds carry an English message;
 * the repository kinds have only a name.
 */
package jp.co.weltalin.yconnect.sso.fido

/**
 * One message for each step of a FIDO sign-in that can fail.
 */
enum class FidoSignError(val msg: String) {
    NOT_AVAILABLE_ERROR("FIDO authenticator is not available"),
    NOT_LOGGED_IN_ERROR("not logged in"),
    FETCH_SESSION_ERROR("failed to fetch session"),
    FETCH_ASSERTION_OPTIONS_ERROR("failed to fetch assertion options"),
    PARSE_ASSERTION_OPTIONS_ERROR("failed to parse assertion options"),
    INVALID_COOKIE_ERROR("invalid cookie"),
    LIMIT_ANTISM_OVER_ERROR("too many attempts"),
    NOT_FOUND_KEYID_ERROR("no registered key"),
    ISSUE_PENDING_INTENT_ERROR("failed to issue pending intent"),
    SIGN_RESULT_CANCELED("sign result canceled"),
    SIGN_CANCEL_ERROR("sign canceled by the user"),
    SIGN_NOT_ALLOWED_ERROR("sign not allowed"),
    SIGN_CONSTRAINT_ERROR("sign constraint error"),
    SIGN_TIMEOUT_ERROR("sign timed out"),
    REQUEST_ASSERTION_RESULT_ERROR("failed to request assertion result"),
    LIFECYCLE_ERROR("screen was destroyed"),
    SYSTEM_ERROR("system error")
}

/**
 * FidoRegisterViewModel maps server statuses to INVALID_COOKIE_ERROR, LIMIT_OVER_ERROR or
 * SYSTEM_ERROR, and FIDO API error codes to the invalid state, cancel and timeout kinds.
 */
enum class FidoRegisterError(val msg: String) {
    NOT_AVAILABLE_ERROR("FIDO authenticator is not available"),
    NOT_LOGGED_IN_ERROR("not logged in"),
    FETCH_SESSION_ERROR("failed to fetch session"),
    FETCH_ATTESTATION_OPTIONS_ERROR("failed to fetch attestation options"),
    INVALID_COOKIE_ERROR("invalid cookie"),
    LIMIT_OVER_ERROR("registered devices are at their limit"),
    ISSUE_PENDING_INTENT_ERROR("failed to issue pending intent"),
    /**
     * Comes from the FIDO API's INVALID_STATE_ERR.
     */
    REGISTER_INVALID_STATE_ERROR("this device is already registered"),
    /**
     * Set when the FIDO API answers NOT_ALLOWED_ERR with a message containing "cancel".
     * REGISTER_RESULT_CANCELED instead comes from a cancelled activity result.
     */
    REGISTER_CANCEL_ERROR("register canceled by the user"),
    REGISTER_RESULT_CANCELED("register result canceled"),
    REGISTER_TIMEOUT_ERROR("register timed out"),
    REQUEST_ATTESTATION_RESULT_ERROR("failed to request attestation result"),
    LIFECYCLE_ERROR("screen was destroyed"),
    SYSTEM_ERROR("system error")
}

enum class FidoRepositoryError {
    REQUEST_ERROR,
    NOT_FOUND_LOCATION_HEADER_ERROR,
    NOT_GRANT_URL,
    NOT_FOUND_SESSION_ERROR,
    PARSE_CALLBACK_URI_ERROR,
    PARSE_RESPONSE_ERROR
}

enum class FidoPromotionError(val msg: String) {
    FETCH_SERVICE_URL_ERROR("failed to fetch service url")
}
