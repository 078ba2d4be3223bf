package jp.co.weltalin.yconnect.core.api

/** An API of the sign-in server answered with an error status. */
class ApiClientException(val statusCode: Int, message: String) : Exception(message)
