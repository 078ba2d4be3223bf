/*
 * Network exception carrying an HTTP status code and optional response body.
 */
package jp.co.weltalin.android.yjvoice2.internal.apicaller

class HttpException(override val statusCode: Int?, val body: String? = null, cause: Throwable? = null) :
    NetworkException(statusCode, cause)
