/*
 * CacheException subtype with a message and a cause, so callers can catch this case on its own or
 * through its base type.
 */
package jp.co.weltalin.android.yjtop.domain.cache.exception;

public class ObjectSerializationException extends CacheException {

    private static final long serialVersionUID = 3776299967126717373L;

    public ObjectSerializationException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
