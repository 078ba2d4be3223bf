/*
 * Checked exception carrying a code string and a message string.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

public class YBoxError extends Exception {

    private static final long serialVersionUID = 4638979574360506747L;

    private final String mCode;
    private final String mMessage;

    public YBoxError(String code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Returns the stored message rather than the one Exception keeps, because the constructor
     * passes none to super.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    /**
     * TextUtils.equals is null-safe, so a null code gives false.
     */
    public boolean isGuidInvalid() {
        return TextUtils.equals(mCode, "GUID_INVALID");
    }

}
