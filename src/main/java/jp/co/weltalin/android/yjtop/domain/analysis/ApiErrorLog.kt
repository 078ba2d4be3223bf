package jp.co.weltalin.android.yjtop.domain.analysis

/**
 * Reports a failed server call that the app recovered from (a cached answer served instead, or the
 * failure only logged): the error, under the name of the API, to the crash report service.
 */
class ApiErrorLog {

    fun log(throwable: Throwable, apiName: String) {
        ErrorLogger.log("api error: $apiName")
        ErrorLogger.log(throwable)
    }
}
