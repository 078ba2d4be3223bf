/*
 * Checks runtime permissions and holds the request codes that tell permission results apart in
 * onRequestPermissionsResult.
 */
package jp.co.weltalin.android.yjtop.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

public class ApplicationRequestPermission {
    public static final int AUDIO_PERMISSION_REQUEST = 0;
    public static final int DOWNLOAD_PERMISSION_REQUEST = 1;
    public static final int LOCATION_PERMISSION_REQUEST = 2;
    public static boolean checkPermission(Context context, String permission) {
        boolean result = true;
        // Below Android M the result stays true, since only M and later check permissions at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /** Asks for the microphone for [fragment]; the answer comes to its onRequestPermissionsResult. */
    @SuppressWarnings("deprecation")
    public static void requestAudioPermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST);
    }
}
