package jp.co.weltalin.yconnect.sso

/** Authentication method asked of the server (amr_values). */
enum class AmrValues(val value: String) { SWK("swk") }

/** How the server answers the authorization request (response_mode). */
enum class ResponseMode(val value: String) { JSON("json") }

/** Which FIDO exchange a passport session is for. */
enum class PassportFlowType(val value: String) { AUTH("auth"), REG("reg") }
