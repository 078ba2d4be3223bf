/*
 * Splits a combined backup key into a store name and a key, and builds such keys by joining the
 * two with one space.
 */
package jp.co.weltalin.android.toptab.autobackup;

import android.text.TextUtils;

class BasePreference {
    private static final String DELIMITER = " ";
    public String prefName;
    public String keyValue;

    BasePreference(final String autoBackupKey) {
        final String stripedKey = autoBackupKey;
        final String[] keyValueArray = stripedKey.split(DELIMITER);
        // A name containing a space splits into more than two parts, so both fields stay null and
        // isValid() returns false.
        if (2 == keyValueArray.length) {
            prefName = keyValueArray[0];
            keyValue = keyValueArray[1];
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(keyValue);
    }

    public static String getAutoBackupKey(final String prefName, final String keyValue) {
        return prefName + DELIMITER + keyValue;
    }
}
