/*
 * Wraps a push notification token string; the constructor rejects null or empty tokens, and the
 * final field keeps the value fixed afterwards.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * プッシュ通知トークン
 *
 */
@SuppressWarnings("unused")
public class PushToken implements Serializable {

    private static final long serialVersionUID = 1575365372040886231L;

    public final String token;

    public PushToken(@NonNull String token) {
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException();
        }

        this.token = token;
    }
}
