/*
 * Starts another installed app through its package's launch intent. The package manager is asked
 * again on each call instead of the intent being kept. isInstalled and launch make the same
 * lookup, so a caller can check first, or just call launch and catch ActivityNotFoundException.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Starts the separate smart tool app. */
public class SmartToolLauncher {

    static final String PACKAGE = "jp.co.weltalin.android.ysmarttool";

    private final Activity activity;
    private final PackageManager packageManager;

    public SmartToolLauncher(Activity activity, PackageManager packageManager) {
        this.activity = activity;
        this.packageManager = packageManager;
    }

    public boolean isInstalled() {
        return packageManager.getLaunchIntentForPackage(PACKAGE) != null;
    }

    /** @throws ActivityNotFoundException when the app is not installed */
    public void launch() {
        Intent intent = packageManager.getLaunchIntentForPackage(PACKAGE);
        // A null launch intent means there is no launchable app for the package.
        if (intent == null) {
            throw new ActivityNotFoundException(PACKAGE);
        }
        activity.startActivity(intent);
    }
}
