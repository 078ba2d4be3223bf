/*
 * Resumes a suspended last-location lookup: a non-null location becomes a success, while null
 * becomes a TimeoutException failure, so the caller receives a Result rather than an exception.
 */
package jp.co.weltalin.android.weather.data.geolocation

import android.location.Location
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ContinuationResumer(
    private val continuation: CancellableContinuation<Result<GeolocationFix>>
) : (Location?) -> Unit by { location ->
    if (location != null) {
        continuation.resume(Result.success(location.toGeolocationFix()))
    } else {
        continuation.resume(
            Result.failure(TimeoutException("GmsGeolocationApiBackground"))
        )
    }
}
