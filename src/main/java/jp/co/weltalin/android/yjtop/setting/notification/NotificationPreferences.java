package jp.co.weltalin.android.yjtop.setting.notification;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * The app's notification sound setting (in the push preferences; off unless switched on) and the
 * sound it plays.
 */
public final class NotificationPreferences {

    public static final Uri SOUND_URI = Settings.System.DEFAULT_NOTIFICATION_URI;

    private NotificationPreferences() {
    }

    public static boolean isEnabled(@NonNull Context context) {
        return DomainRegistry.getInstance().getPreferenceRepositories().getPushPreference().isSoundEnabled();
    }
}
