/*
 * Defines an exception that takes a message and an optional cause.
 */
package jp.co.weltalin.android.haas.core.analysis

/**
 * HaaSのエラーとして例外を投げるもの
 */
class HaasErrorException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * With a null cause, the stack trace becomes an empty array rather than the trace captured at
     * construction.
     */
    init {
        // 原因の例外のスタックトレースを引き継ぐ
        stackTrace = cause?.stackTrace ?: emptyArray()
    }
}
