package jp.co.weltalin.android.yjtop.smarttool;

import android.content.Context;
import android.content.SharedPreferences;

/** The smart tool's kept settings: the memory notification switch and its times. */
public class NotificationPrefs {

    private final SharedPreferences prefs;

    public NotificationPrefs(Context context) {
        prefs = context.getSharedPreferences("smarttool", Context.MODE_PRIVATE);
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean("notification_enabled", false);
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean("notification_enabled", enabled).apply();
    }

    public boolean isNotificationDialogShown() {
        return prefs.getBoolean("notification_dialog_shown", false);
    }

    public void setNotificationDialogShown(boolean shown) {
        prefs.edit().putBoolean("notification_dialog_shown", shown).apply();
    }

    public void setLastOptimizedTime(long time) {
        prefs.edit().putLong("last_optimized_time", time).apply();
    }

    /** When the user last removed the notification from the status bar; 0 while it stays. */
    public long getNotificationDeletedTime() {
        return prefs.getLong("notification_deleted_time", 0L);
    }

    public void setNotificationDeletedTime(long time) {
        prefs.edit().putLong("notification_deleted_time", time).apply();
    }
}
