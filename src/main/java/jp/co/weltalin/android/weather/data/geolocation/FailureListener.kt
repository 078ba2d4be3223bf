/*
 * Handles a failed last-location task by resuming the caller with a TimeoutException failure,
 * whatever the actual exception was, so callers see it the same way as having no location.
 */
package jp.co.weltalin.android.weather.data.geolocation

import com.google.android.gms.tasks.OnFailureListener
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class FailureListener(
    private val continuation: CancellableContinuation<Result<GeolocationFix>>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        continuation.resume(
            Result.failure(
                TimeoutException("GmsGeolocationApiBackground")
            )
        )
    }
}
