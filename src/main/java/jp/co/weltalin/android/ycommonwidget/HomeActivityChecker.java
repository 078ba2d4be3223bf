/*
 * Reports whether this app's own package declares an activity in the home category, by querying
 * PackageManager with an intent limited to the package name.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * ホームアクティビティチェック
 */
public final class HomeActivityChecker {
	
	/**
	 * @param context Context
	 * @return true:ホームアクティビティが存在する/false:ホームアクティビティが存在しない
	 */
	public static boolean hasHomeActivity(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        // A null result and an empty result both mean no home activity. Otherwise the list is used
        // only for its size and is cleared before returning true.
        if (list == null) {
            return false;
        }
        
        if (list.size() == 0) {
        	return false;
        }
        
        list.clear();
        return true;
	}
}
