/*
 * Reports whether the given package holds any preferred-activity setting whose intent filter
 * includes ACTION_VIEW.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class YJAPreferredCheckUtils {

    private static final String TAG = YJAPreferredCheckUtils.class.getSimpleName();

    public static final boolean isDefault(Context ctx, final String packageName) {

        PackageManager pm = ctx.getPackageManager();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        List<IntentFilter> intents = new ArrayList<IntentFilter>();

        // Fills the two lists in parallel, so filter i belongs to activity i. When the package has
        // no preferred activities, both stay empty and the method returns false.
        pm.getPreferredActivities(intents, activities, packageName);

        for (int i = 0, size = activities.size(); i < size; i++) {

            IntentFilter filter = intents.get(i);
            // The first matching filter returns true; other actions, e.g. SEND alone, do not
            // count.
            if (filter.hasAction(Intent.ACTION_VIEW))  {
                return true;
            }
        }

        return false;
    }
}
