package jp.co.weltalin.android.common.browser;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ダイアログのボタンが、YESの場合、選択された項目の処理を実行し、項目の表示をグレーアウトします。
 */
class YCBBrowserYesNoPreference extends YCBYesNoPreference {

    public YCBBrowserYesNoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only YES acts, and the item is disabled so the same clear cannot run twice from this
        // screen. A key not listed below stays disabled with no action.
        if (positiveResult) {
            setEnabled(false);
            final Context context = getContext();
            if ("ycb_privacy_clear_cache".equals(getKey())) {
                // Clearing the cache also clears databases under the same item.
                YCBSettings.getInstance().clearCache(context);
                YCBSettings.getInstance().clearDatabases(context);
            } else if ("ycb_privacy_clear_cookies".equals(getKey())) {
                YCBSettings.getInstance().clearCookies(context);
            } else if ("ycb_privacy_clear_form_data".equals(getKey())) {
                YCBSettings.getInstance().clearFormData(context);
            } else if ("ycb_privacy_clear_passwords".equals(getKey())) {
                YCBSettings.getInstance().clearPasswords(context);
            } else if ("ycb_reset_default_preferences".equals(getKey())) {
                // Reset can be repeated, so it is re-enabled right after running.
                YCBSettings.getInstance().resetDefaultPreferences(context);
                setEnabled(true);
            } else if ("ycb_privacy_clear_geolocation_access".equals(getKey())) {
                YCBSettings.getInstance().clearLocationAccess(context);
            }
        }
    }

}
