/*
 * Wraps either a body with a timestamp or an error, and offers one shared empty instance for the
 * absent case.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Response<T> {

    /**
     * A single shared instance with a null body, timestamp 0 and no error; empty() casts it to any
     * type, which works because it holds no T.
     */
    private static final Response<?> EMPTY = new Response<>(null, 0L);

    private final T mBody;
    private final Throwable mThrowable;
    private final long mTimeStamp;

    public Response(@NonNull T body) {
        // The timestamp defaults to 0, so equalTimeStamp treats all responses built this way as
        // equal.
        this(body, 0L);
    }

    public Response(@NonNull Throwable throwable) {
        mBody = null;
        mTimeStamp = 0L;
        mThrowable = throwable;
    }

    public Response(@Nullable T body, long timeStamp) {
        mBody = body;
        mTimeStamp = timeStamp;
        mThrowable = null;
    }

    public static <T> Response<T> empty() {
        @SuppressWarnings("unchecked")
        Response<T> empty = (Response<T>) EMPTY;
        return empty;
    }

    public T body() {
        return mBody;
    }

    public boolean equalTimeStamp(Response<T> response) {
        return response != null && response.mTimeStamp == mTimeStamp;
    }

    public Throwable error() {
        return mThrowable;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public boolean isEmpty() {
        // A response built with a null body and timestamp 0 also counts as empty, not only the
        // shared instance.
        return mBody == null && mTimeStamp == 0L && mThrowable == null;
    }

}
