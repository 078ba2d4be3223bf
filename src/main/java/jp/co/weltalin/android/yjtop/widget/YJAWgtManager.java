package jp.co.weltalin.android.yjtop.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

/**
 * The app's placed home-screen widgets as the data jobs see them: the sections they show, and
 * their redraw when a section's data changed. Each widget keeps its section in the settings
 * (`getWidgetSectionId`, -1 while none is chosen); a redraw is the system's update broadcast to
 * the widget's provider.
 */
public class YJAWgtManager {

    private final Context mContext = YJAApplication.getAppContext();
    private final AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(mContext);
    private final YJASharedPreferencesHelper mPref = YJASharedPreferencesHelper.getInstance();

    /** The sections the placed widgets show, each once. */
    public Set<Integer> getWidgetSectionIds() {
        final Set<Integer> sectionIds = new LinkedHashSet<Integer>();
        for (AppWidgetProviderInfo provider : getProviders()) {
            for (int appWidgetId : mAppWidgetManager.getAppWidgetIds(provider.provider)) {
                final int sectionId = mPref.getWidgetSectionId(appWidgetId);
                if (sectionId != -1) {
                    sectionIds.add(sectionId);
                }
            }
        }
        return sectionIds;
    }

    /** Redraws the widgets that show the section (the jobs call it after each update, force false). */
    public void updateWidgetFromSectionId(int sectionId, boolean force) {
        for (AppWidgetProviderInfo provider : getProviders()) {
            final List<Integer> targets = new ArrayList<Integer>();
            for (int appWidgetId : mAppWidgetManager.getAppWidgetIds(provider.provider)) {
                if (mPref.getWidgetSectionId(appWidgetId) == sectionId) {
                    targets.add(appWidgetId);
                }
            }
            if (!targets.isEmpty()) {
                final int[] ids = new int[targets.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = targets.get(i);
                }
                mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(provider.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }

    private List<AppWidgetProviderInfo> getProviders() {
        return mAppWidgetManager.getInstalledProvidersForPackage(mContext.getPackageName(), null);
    }
}
