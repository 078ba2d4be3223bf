package jp.co.weltalin.android.yjtop.setting.consent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** A screen of the device the consent page may move to (its {@code MOVE_TO} parameter names one). */
public enum NavigationTarget {
    /** The app's own page in the device settings, where its permissions are changed. */
    AppDetail,
    /** The device's location settings. */
    LocationSetting;

    /** The target named {@code name}, or null for any other name. */
    public static NavigationTarget parse(String name) {
        for (NavigationTarget target : values()) {
            if (target.name().equals(name)) {
                return target;
            }
        }
        return null;
    }

    public Intent toIntent(Context context) {
        if (this == AppDetail) {
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }
}
