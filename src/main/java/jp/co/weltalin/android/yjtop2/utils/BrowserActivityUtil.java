/*
 * Reads and switches the enabled state of the YJTopBrowserActivity component through
 * PackageManager.
 */
package jp.co.weltalin.android.yjtop2.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.weltalin.android.yjtop.YJTopBrowserActivity;

/**
 * BrowserActivity周り.
 */
public class BrowserActivityUtil {

    public static boolean isBrowserActivityEnabled(Context context){

        PackageManager pkgMgr = context.getPackageManager();
        int stat = pkgMgr.getComponentEnabledSetting(new ComponentName( context, YJTopBrowserActivity.class ));

        // Only an explicit ENABLED state counts. DEFAULT, which defers to the manifest, and
        // DISABLED both return false.
        if( stat == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ){
            // 有効化されていればtrue
            return true;
        }
        return false;
    }

    /**
     *
     * ブラウザアクティビティを有効にするかどうか
     */
    public static void setBrowserActivityEnabled(Context context, boolean enable){

        PackageManager pkgMgr = context.getPackageManager();
        ComponentName browserActivity = new ComponentName( context, YJTopBrowserActivity.class );
        // Either branch writes an explicit state, which isBrowserActivityEnabled then reports;
        // DONT_KILL_APP keeps the running process alive.
        if( enable ){
            // 有効化する
            pkgMgr.setComponentEnabledSetting( browserActivity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP );
        } else {
            // 無効化する
            pkgMgr.setComponentEnabledSetting( browserActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
        }
    }
}
