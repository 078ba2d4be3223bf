/*
 * Unchecked IllegalStateException subtype that carries only a detail message and adds no behavior.
 */
package jp.co.weltalin.android.yjtop.network.api.exception;

public class IllegalFollowChangeException extends IllegalStateException {
    private static final long serialVersionUID = -7713510391292733141L;

    public IllegalFollowChangeException(final String detailMessage) {
        super(detailMessage);
    }
}
