/*
 * A yes/no dialog preference that runs the browser-data action matching its key on the shared
 * YCBSettings when the user confirms. It then greys itself out. Only the reset-defaults key
 * enables the preference again afterwards.
 */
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
        if (positiveResult) {
            // The item is disabled before the action runs, so a key that matches none of the
            // branches below also stays disabled.
            setEnabled(false);
            final Context context = getContext();
            if (YCBSettings.PREF_CLEAR_CACHE.equals(getKey())) {
                // Clearing the cache also clears the databases, so one preference covers both.
                YCBSettings.getInstance().clearCache(context);
                YCBSettings.getInstance().clearDatabases(context);
            } else if (YCBSettings.PREF_CLEAR_COOKIES.equals(getKey())) {
                YCBSettings.getInstance().clearCookies(context);
            } else if (YCBSettings.PREF_CLEAR_FORM_DATA.equals(getKey())) {
                YCBSettings.getInstance().clearFormData(context);
            } else if (YCBSettings.PREF_CLEAR_PASSWORDS.equals(getKey())) {
                YCBSettings.getInstance().clearPasswords(context);
            } else if (YCBSettings.PREF_EXTRAS_RESET_DEFAULTS.equals(getKey())) {
                YCBSettings.getInstance().resetDefaultPreferences(context);
                setEnabled(true);
            } else if (YCBSettings.PREF_CLEAR_GEOLOCATION_ACCESS.equals(getKey())) {
                YCBSettings.getInstance().clearLocationAccess(context);
            }
        }
    }

}
