/*
 * CacheException subtype with a message and a cause, so callers can catch this case on its own or
 * through its base type.
 */
package jp.co.weltalin.android.yjtop.domain.cache.exception;

public class ObjectDeserializationException extends CacheException {

    private static final long serialVersionUID = 2246309717336720851L;

    public ObjectDeserializationException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
