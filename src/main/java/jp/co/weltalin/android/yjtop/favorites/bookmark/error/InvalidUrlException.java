/*
 * Narrows InvalidArgumentException, so handlers of that type also catch it.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.error;

public class InvalidUrlException extends InvalidArgumentException {

    public InvalidUrlException(String msg) {
        super(msg);
    }

}
