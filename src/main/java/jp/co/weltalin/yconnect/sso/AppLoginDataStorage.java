/*
 * Stores three login-related values as strings in a private SharedPreferences file: the last
 * logout time, the last time the login promotion dialog was shown, and the number of app launches
 * while logged out. Each value has save, load and delete wrappers that pass a fixed key to the
 * generic save, load and delete methods. The generic methods are public and accept any key. Writes
 * commit synchronously and throw SecretStorageException on failure. Loads return null for an
 * absent key.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.yconnect.core.util.YConnectLogger;
import jp.co.weltalin.yconnect.data.storage.SecretStorageException;

public class AppLoginDataStorage {

    private static final String TAG = AppLoginDataStorage.class.getSimpleName();
    /**
     * This is the name of the preferences file. It is read only in the constructor, so changing it
     * afterwards does not affect an instance that already exists.
     */
    private String SHARED_PREFERENCES_NAME = "YconnectAppLoginData";
    private static final String LAST_LOGOUT_TIME = "last_logout_time";
    private static final String LOGIN_PROMOTION_DIALOG_DISPLAY_TIME  = "login_promotion_dialog_display_time";
    private static final String NUM_OF_LAUNCHED_APP_WITH_NO_CREDENTIALS  = "num_of_launched_app_with_no_credentials";
    private SharedPreferences sharedPreferences;

    /**
     * 直近にログアウトを行った時間
     */
    public void saveLastLogoutTime(String time) throws SecretStorageException {
        save(LAST_LOGOUT_TIME, time);
    }
    public String loadLastLogoutTime() {
        return load(LAST_LOGOUT_TIME);
    }
    public void deleteLastLogoutTime() throws SecretStorageException {
        delete(LAST_LOGOUT_TIME);
    }

    /**
     * 直近にログイン推奨ダイアログを表示した時間
     */
    public void saveLoginPromotionDialogDisplayTime(String time) throws SecretStorageException {
        save(LOGIN_PROMOTION_DIALOG_DISPLAY_TIME, time);
    }
    public String loadLoginPromotionDialogDisplayTime() {
        return load(LOGIN_PROMOTION_DIALOG_DISPLAY_TIME );
    }
    public void deleteLoginPromotionDialogDisplayTime() throws SecretStorageException {
        delete(LOGIN_PROMOTION_DIALOG_DISPLAY_TIME);
    }

    /**
     * ログアウトした状態でアプリが起動した回数
     */
    public void saveNumOfLaunchAppLogoutState(String count) throws SecretStorageException {
        // The count is stored as a String like the two times, so any arithmetic on it needs
        // parsing outside this class.
        save(NUM_OF_LAUNCHED_APP_WITH_NO_CREDENTIALS, count);
    }
    public String loadNumOfLaunchAppLogoutState() {
        return load(NUM_OF_LAUNCHED_APP_WITH_NO_CREDENTIALS );
    }
    public void deleteNumOfLaunchAppLogoutState() throws SecretStorageException {
        delete(NUM_OF_LAUNCHED_APP_WITH_NO_CREDENTIALS);
    }

    public AppLoginDataStorage(Context context) {
        // MODE_PRIVATE limits the file to this app. Instances opened with the same name see the
        // same stored values.
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, context.MODE_PRIVATE);
    }

    public void save(String key, String payload) throws SecretStorageException {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, payload);

        // commit() writes synchronously and returns false on failure. That result is turned into a
        // SecretStorageException so the caller knows the value was not stored.
        if (!editor.commit()) {
            YConnectLogger.error(TAG, "Failed to save " + key + ".");
            throw new SecretStorageException("Failed to save " + key + "." , "[be thrown by " + TAG + "]");
        } else {
            YConnectLogger.info(TAG, "Successfully saved " + key + ".");
        }
    }

    public String load(String key) {
        // A missing key returns the null default and is logged only at debug level rather than as
        // an error.
        String value = sharedPreferences.getString(key, null);

        if (value != null) {
            YConnectLogger.info(TAG, "Successfully Loaded " + key + ".");
        } else {
            YConnectLogger.debug(TAG, "Failed to load " + key + ".");
        }

        return value;
    }

    public void delete(String key) throws SecretStorageException {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);

        // As in save, a failed commit leaves the key in place and raises SecretStorageException.
        if (!editor.commit()) {
            YConnectLogger.error(TAG, "Failed to delete " + key + ".");
            throw new SecretStorageException("Failed to delete " + key + "." , "[be thrown by " + TAG + "]");
        } else {
            YConnectLogger.info(TAG, "Successfully deleted " + key + ".");
        }
    }

}
