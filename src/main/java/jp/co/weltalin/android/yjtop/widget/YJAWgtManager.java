package jp.co.weltalin.android.yjtop.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJABroadcastReceiver;
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

/**
 * The app's placed home-screen widgets as the data jobs see them: the sections they show, their
 * redraw when a section's data changed or failed, and their alarms. Each widget keeps its section in
 * the settings (`getWidgetSectionId`, -1 while none is chosen); a redraw is the provider's update of
 * those widgets.
 */
public class YJAWgtManager {

    /** The widgets' providers; the module select types 2, 4 and 16 are the long, short and topics ones. */
    private static final Class<?>[] PROVIDERS = {
            YJAWgtLongReceiver.class, YJAWgtShortReceiver.class, YJAWgtTopicsReceiver.class };

    /** The context the data receiver is registered on (once per process). */
    private static Context sReceiverContext;

    private final Context mContext = YJAApplication.getAppContext();
    private final AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(mContext);
    private final YJASharedPreferencesHelper mPref = YJASharedPreferencesHelper.getInstance();

    /** The sections the placed widgets show, each once. */
    public Set<Integer> getWidgetSectionIds() {
        final Set<Integer> sectionIds = new LinkedHashSet<Integer>();
        for (Class<?> provider : PROVIDERS) {
            for (int appWidgetId : getAppWidgetIds(provider)) {
                final int sectionId = mPref.getWidgetSectionId(appWidgetId);
                if (sectionId != -1) {
                    sectionIds.add(sectionId);
                }
            }
        }
        return sectionIds;
    }

    /** Redraws the widgets that show the section (the jobs call it after each update). */
    public void updateWidgetFromSectionId(int sectionId, boolean force) {
        for (Class<?> provider : PROVIDERS) {
            final int[] ids = getAppWidgetIdsOfSection(provider, sectionId);
            if (ids.length > 0) {
                update(provider, ids);
            }
        }
    }

    /** Redraws every widget of the module select's type (2 long, 4 short, 16 topics). */
    public void updateWidget(int type) {
        final Class<?> provider = type == 16 ? YJAWgtTopicsReceiver.class
                : type == 4 ? YJAWgtShortReceiver.class : YJAWgtLongReceiver.class;
        update(provider, getAppWidgetIds(provider));
    }

    /** The provider's update of the widgets, as the system's update broadcast runs it. */
    private void update(Class<?> provider, int[] appWidgetIds) {
        try {
            ((AppWidgetProvider) provider.newInstance()).onUpdate(mContext, mAppWidgetManager, appWidgetIds);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reload: the sections of the widgets the intent names are fetched (force: whatever their cache time). */
    public void performWidget(Intent intent, boolean force) {
        final List<Integer> appWidgetIds = new ArrayList<Integer>();
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (appWidgetId != -1) {
            appWidgetIds.add(appWidgetId);
        }
        final int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (ids != null) {
            for (int id : ids) {
                appWidgetIds.add(id);
            }
        }
        for (int id : appWidgetIds) {
            final int sectionId = mPref.getWidgetSectionId(id);
            if (sectionId != -1) {
                if (force) {
                    mPref.setDataCacheTime(sectionId, 0);
                }
                DataUpdaterService.performSectionId(sectionId);
            }
        }
    }

    /**
     * Registers, once per process, the receiver of the jobs' announcements: a changed section redraws
     * its widgets, a failed one shows them their error.
     */
    public void registerReceiversIfNot() {
        synchronized (YJAWgtManager.class) {
            if (sReceiverContext == mContext) {
                return;
            }
            sReceiverContext = mContext;
        }
        final IntentFilter filter = new IntentFilter("jp.co.weltalin.android.yjtop.ACTION_CHANGE");
        filter.addAction("jp.co.weltalin.android.yjtop.ACTION_FAILED");
        ContextCompat.registerReceiver(mContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final int sectionId = intent.getIntExtra("EXTRA_SECTION_ID", -1);
                // A widget drawn without its section's articles asks for them again: a section with none
                // stored (an empty or failed answer) is left as it is, so its widgets ask at their next update.
                if (YJADataArticleStore.getMediafeedArticleTop(sectionId) == null) {
                    return;
                }
                if ("jp.co.weltalin.android.yjtop.ACTION_CHANGE".equals(intent.getAction())) {
                    updateWidgetFromSectionId(sectionId, false);
                } else {
                    for (Class<?> provider : PROVIDERS) {
                        final int[] ids = getAppWidgetIdsOfSection(provider, sectionId);
                        if (ids.length > 0) {
                            mContext.sendBroadcast(new Intent("jp.co.weltalin.android.yjtop.ACTION_WGT_ERROR")
                                    .setClass(mContext, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
                        }
                    }
                }
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** Redraws the provider's widgets every update period (`getWidgetUpdatePeriod`). */
    public void startUpdateViewAlarm(Class<?> provider) {
        final long period = mPref.getWidgetUpdatePeriod();
        new YjTopAlarmManager(mContext).setRepeating(AlarmManager.RTC, System.currentTimeMillis() + period, period,
                PendingIntent.getBroadcast(mContext, providerIndex(provider),
                        updateIntent(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** The update check every update period, to the app's receiver. */
    public void startCheckUpdateAlarm() {
        final long period = mPref.getWidgetUpdatePeriod();
        new YjTopAlarmManager(mContext).setRepeating(AlarmManager.RTC, System.currentTimeMillis() + period, period,
                checkUpdateIntent());
    }

    public void stopCheckUpdateAlarm() {
        new YjTopAlarmManager(mContext).cancel(checkUpdateIntent());
    }

    private PendingIntent checkUpdateIntent() {
        return PendingIntent.getBroadcast(mContext, 0,
                new Intent(mContext, YJABroadcastReceiver.class).setAction("jp.co.weltalin.android.yjtop.ACTION_WGT_UPDATE_CHECK"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private int[] getAppWidgetIdsOfSection(Class<?> provider, int sectionId) {
        final List<Integer> targets = new ArrayList<Integer>();
        for (int appWidgetId : getAppWidgetIds(provider)) {
            if (mPref.getWidgetSectionId(appWidgetId) == sectionId) {
                targets.add(appWidgetId);
            }
        }
        final int[] ids = new int[targets.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = targets.get(i);
        }
        return ids;
    }

    private Intent updateIntent(Class<?> provider, String action) {
        return new Intent(action).setClass(mContext, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getAppWidgetIds(provider));
    }

    private int[] getAppWidgetIds(Class<?> provider) {
        return mAppWidgetManager.getAppWidgetIds(new ComponentName(mContext, provider));
    }

    private static int providerIndex(Class<?> provider) {
        for (int i = 0; i < PROVIDERS.length; i++) {
            if (PROVIDERS[i] == provider) {
                return i + 1;
            }
        }
        return 0;
    }
}
