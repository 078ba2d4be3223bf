package jp.co.weltalin.mobile.client.share.util;

import android.util.Base64;

/**
 * Encoding of values put into URLs: URL-safe Base64 without padding or line breaks.
 */
public final class EncodeUtil {

    private EncodeUtil() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
