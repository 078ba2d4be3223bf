package jp.co.weltalin.android.privacypolicyagreement.sdk.infra

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import java.io.InterruptedIOException
import java.text.ParseException

/**
 * Sorts a failed request into timeout, invalid response or other failure.
 */
internal object ErrorClassifier {
    fun isTimeout(e: Throwable): Boolean = e is InterruptedIOException

    fun isInvalidResponse(e: Throwable): Boolean =
        e is JsonDataException || e is JsonEncodingException || e is ParseException || e is IllegalArgumentException
}
