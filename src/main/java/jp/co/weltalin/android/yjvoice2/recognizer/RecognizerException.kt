/*
 * Closed set of recognizer failure types, each wrapping an optional cause; only ServerException
 * adds a status code. The private constructor limits subclasses to the nested ones declared here.
 */
package jp.co.weltalin.android.yjvoice2.recognizer

sealed class RecognizerException private constructor(cause: Throwable? = null) : RuntimeException(cause) {

    class VoiceTooLongException(cause: Throwable? = null) : RecognizerException(cause)

    class NetworkTimeoutException(cause: Throwable? = null) : RecognizerException(cause)

    class ServerException(val statusCode: Int? = null, cause: Throwable? = null) : RecognizerException(cause)

    class NetworkException(cause: Throwable? = null) : RecognizerException(cause)

    class InternalException(cause: Throwable? = null) : RecognizerException(cause)
}
