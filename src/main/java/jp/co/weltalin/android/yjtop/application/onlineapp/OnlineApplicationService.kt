/*
 * Wraps the API repository's online-application calls. It posts a signature, reads and polls the
 * application's reference status, fetches the Base64-decoded file to be signed and reports whether
 * the application is submitted. Every reference read goes through getReference, which drops EV001
 * errors and turns status codes of 800 or more into ErrorStatusCodeException. Both reads and the
 * signature post turn HTTP errors whose body carries maintenance info into MaintenanceException.
 * Polling re-reads after the server-supplied retry interval under a single 30-second timeout.
 */
package jp.co.weltalin.android.yjtop.application.onlineapp

import android.util.Base64
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationFaqList
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationReference
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.network.api.json.OnlineApplicationErrorJson
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi.HttpException
import java.util.concurrent.TimeUnit

class OnlineApplicationService(
        private val apiRepository: ApiRepository = DomainRegistry.getInstance().apiRepository
) {

    /**
     * Raised while polling when the status code is not numeric, or is neither the target code nor
     * inside the wait range; it keeps the raw code string.
     */
    class IllegalStatusCodeException(val statusCode: String) : IllegalStateException()

    /**
     * Carries the raw code (800 or more) and the reference's errors after EV001 entries are
     * removed; the errors may be null.
     */
    class ErrorStatusCodeException(val statusCode: String, val errors: List<OnlineApplicationReference.Error>?): IllegalStateException()

    fun postSign(
            temporaryReferenceNumber: String,
            signature: String,
            certificate: String): Completable {
        return postSignWithFallback(temporaryReferenceNumber, signature, certificate)
    }

    fun waitForSubmitted(
            temporaryReferenceNumber: String): Completable {
        // Targets code 6 and keeps polling only while the code is 4 or 5, so codes 0–3 or anything
        // above 6 fail at once; the default 30-second timeout applies.
        val callback = waitForStatusCode(temporaryReferenceNumber, 6, 4..5)
        return callback.ignoreElement()
    }

    fun getFaqList(): Single<OnlineApplicationFaqList> = apiRepository.faqList

    fun getReadyFile(
            temporaryReferenceNumber: String): Single<ByteArray> {
        // With the default wait range 0..2, this polls through codes 0, 1 and 2 and maps at code
        // 3. A missing fileForSignature becomes an IllegalStateException.
        return waitForStatusCode(temporaryReferenceNumber, 3)
                .map { reference ->
                    reference.result.fileForSignature?.let { base64 ->
                        Base64.decode(base64, Base64.DEFAULT)
                    } ?: throw IllegalStateException()
                }
    }

    fun isSubmitted(
            temporaryReferenceNumber: String): Single<Boolean> {
        return getReference(temporaryReferenceNumber).map {
            // A non-numeric code counts as not submitted here, and codes of 800 or more have
            // already failed in getReference, so only codes 4 to 799 give true.
            val code = it.result.statusCode.toIntOrNull()
            code != null && code >= 4
        }
    }

    // Polls the reference until its status code equals statusCodeToWait, retrying while the code is in waitFrom.
    private fun waitForStatusCode(
            temporaryReferenceNumber: String,
            statusCodeToWait: Int,
            waitFrom: IntRange = 0..(statusCodeToWait - 1),
            retryTimeoutSec: Long? = 30): Single<OnlineApplicationReference> {
        var result = getReference(temporaryReferenceNumber)
                .flatMap { resource ->
                    val code = resource.result.statusCode.toIntOrNull()
                    // A null code also lands here, and since it is never in waitFrom it ends in
                    // IllegalStatusCodeException.
                    if (code == null || code != statusCodeToWait) {
                        if (code != null && code in waitFrom) {
                            // The delay before the next read comes from the response's
                            // retryInterval, in seconds.
                            retryWaitingForStatusCode(temporaryReferenceNumber, statusCodeToWait, waitFrom, resource.retryInterval.toLong())
                        } else {
                            Single.error<OnlineApplicationReference>(IllegalStatusCodeException(resource.result.statusCode))
                        }
                    } else {
                        Single.just(resource)
                    }
                }
        // Nested retries pass a null timeout, so only the outermost call sets a timer, and it
        // covers the whole chain of waits and re-reads instead of restarting each round.
        if (retryTimeoutSec != null) {
            result = result.timeout(retryTimeoutSec, TimeUnit.SECONDS)
        }
        return result
    }

    private fun retryWaitingForStatusCode(
            temporaryReferenceNumber: String,
            statusCodeToWait: Int,
            waitFrom: IntRange,
            retryInterval: Long): Single<OnlineApplicationReference> {
        // A zero or negative interval fails instead of re-reading immediately in a tight loop.
        if (retryInterval <= 0) {
            return Single.error(IllegalArgumentException())
        }
        return Single.timer(retryInterval, TimeUnit.SECONDS)
                .flatMap {
                    waitForStatusCode(temporaryReferenceNumber, statusCodeToWait, waitFrom, retryTimeoutSec = null)
                }
    }

    private fun getReference(
            temporaryReferenceNumber: String): Single<OnlineApplicationReference> {
        // The later error mapping also sees ErrorStatusCodeException from the check below, but
        // that is not an HttpException, so it passes through unchanged.
        return apiRepository.getReference(temporaryReferenceNumber)
                // EV001 errors are dropped from the reference
                .map { ref ->
                    ref.copy(errors = ref.errors?.filter { it.code != "EV001" })
                }
                .flatMap { ref ->
                    val code = ref.result.statusCode.toIntOrNull() ?: 0
                    if (code >= 800) {
                        Single.error<OnlineApplicationReference>(ErrorStatusCodeException(ref.result.statusCode, ref.errors))
                    } else {
                        Single.just(ref)
                    }
                }.onErrorResumeNext { throwable ->
                    Single.error(if (hasMaintenanceInfo(throwable)) MaintenanceException() else throwable)
                }
    }

    class MaintenanceException : IllegalStateException()

    /**
     * Returns null when there is no error body or the body is not valid JSON for the error type.
     */
    private fun parseErrorJson(httpException: HttpException): OnlineApplicationErrorJson? {
        return try {
            val json = httpException.errorBody

            json?.let {
                ObjectMapper().readValue(it, OnlineApplicationErrorJson::class.java)
            }
        } catch (e: JsonProcessingException) {
            null
        }
    }

    /**
     * True only for an HttpException whose body parses and has a non-null maintenanceInfo; any
     * other throwable gives false.
     */
    private fun hasMaintenanceInfo(throwable: Throwable): Boolean {

        if (throwable is HttpException) {
            val errorJson = parseErrorJson(throwable)

            val maintenanceInfo = errorJson?.error?.maintenanceInfo
            if (maintenanceInfo != null) {
                return true
            }
        }
        return false
    }

    private fun postSignWithFallback(temporaryReferenceNumber: String, signature: String, certificate: String): Completable {

        // Applies the same maintenance mapping as reference reads, so callers can handle
        // maintenance the same way for both.
        return apiRepository.postSignature(temporaryReferenceNumber, signature, certificate)
                .onErrorResumeNext { throwable ->
                    Completable.error(if (hasMaintenanceInfo(throwable)) MaintenanceException() else throwable)
                }
    }

}
