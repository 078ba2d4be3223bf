/*
 * Wraps a reference response: a status code with an optional signature file, a nullable error list
 * and a retry interval.
 */
package jp.co.weltalin.android.yjtop.domain.model

data class OnlineApplicationReference(val result: Result, val errors: List<Error>?, val retryInterval: Int) {
    data class Result(val statusCode: String, val fileForSignature: String?)
    data class Error(val code: String, val message: String)
}
