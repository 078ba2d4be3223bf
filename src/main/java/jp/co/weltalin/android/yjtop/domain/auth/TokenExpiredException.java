/*
 * An IOException subtype that refreshAccessToken throws when the token refresh needs the user to
 * sign in again, so IOException handlers also catch it.
 */
package jp.co.weltalin.android.yjtop.domain.auth;

import androidx.annotation.Nullable;

import java.io.IOException;

public class TokenExpiredException extends IOException {

    private static final long serialVersionUID = 8035907514621652823L;

    public TokenExpiredException() {
        super();
    }

    public TokenExpiredException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
