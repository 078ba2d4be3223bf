/*
 * Unchecked exception that carries a message and its cause, and is the base of the cache failure
 * types.
 */
package jp.co.weltalin.android.yjtop.domain.cache.exception;

public class CacheException extends RuntimeException {

    private static final long serialVersionUID = -176701867259763536L;

    public CacheException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
