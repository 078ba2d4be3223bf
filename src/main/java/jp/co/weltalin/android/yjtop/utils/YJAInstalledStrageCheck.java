/*
 * Warns once when the app is installed on external storage and offers to open its settings page.
 * sdCheck reads a preference flag and inspects the app's install flags. On a match it marks the
 * check finished and then shows a yes/no dialog. The shared listener reports the choice and either
 * cancels the dialog or opens the settings screen.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;

public class YJAInstalledStrageCheck {
	
	public static final int LAUNCHED_ACTIVITY = 0;

	public static void sdCheck(final Activity activity, YJASharedPreferencesHelper sharedPreferencesHelper) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    		
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each answer is reported with "Y" or "N" before acting, so the choice is recorded
                // before any settings screen is started.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        YJASrdService.sendSrdDialogSdInst("N");
                        dialog.cancel();
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        YJASrdService.sendSrdDialogSdInst("Y");

                        // Above API level 8 the app's own details screen is opened through a
                        // package URI; older levels get only the general application list.
                        if (Build.VERSION.SDK_INT > 8) {
                            //jump setting
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+activity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            //jump setting
                        	Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                        return;
                }
            }
        };

		
		// Once the flag is true the whole check is skipped, so the dialog appears at most once for
		// a stored preference state.
		boolean isChecked = sharedPreferencesHelper.isHelpStorageCheckFinished();
		
    	if (!isChecked) {
    		PackageManager packageManager = activity.getPackageManager();
    		try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
                // Bit test on the install flags: only a set external-storage bit leads to the
                // dialog. Internal installs leave the flag false, so they are checked again on the
                // next call.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    // The flag is saved before the dialog is shown, so dismissing the dialog
                    // without choosing still counts as done.
                    sharedPreferencesHelper.setHelpStorageCheckFinished(true);
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle(R.string.yjtop_sd_warn_dialog_title);
                    builder.setMessage(R.string.yjtop_sd_warn_dialog_message);
                    builder.setPositiveButton(android.R.string.yes, listener);
                    builder.setNegativeButton(android.R.string.no, listener);
                    builder.show();
                    return;
                    
                }
    		} catch (PackageManager.NameNotFoundException e) {
    			// If the lookup of the app's own package fails, the error is only printed; no
    			// dialog is shown and the flag stays unset.
    			e.printStackTrace();
    		}
    	}
    }
}
