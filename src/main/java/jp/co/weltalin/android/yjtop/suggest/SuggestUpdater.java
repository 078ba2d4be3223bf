package jp.co.weltalin.android.yjtop.suggest;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.suggest.reciver.YJASetupSuggestReceiver;

/**
 * The suggest of this generation: the reminder to finish the first setup (the notification of
 * {@link YJASetupSuggestReceiver}). It is due while the setup is unfinished, 6 hours after the
 * install the first time and 15 days after the last one then.
 */
class SuggestUpdater {

    private static final long FIRST_WAIT = 6 * 60 * 60 * 1000L;
    private static final long NEXT_WAIT = 15 * 24 * 60 * 60 * 1000L;

    private final Context context;
    private final YJASharedPreferencesHelper pref = YJASharedPreferencesHelper.getInstance();

    SuggestUpdater(Context context) {
        this.context = context;
    }

    boolean isUpdateNeeded() {
        if (pref.getFirstBootFinishedV2()) {
            return false;
        }
        long last = pref.getSuggestNotificationLastTime();
        long since;
        try {
            since = last == 0 ? context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime + FIRST_WAIT
                    : last + NEXT_WAIT;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return since <= System.currentTimeMillis();
    }

    void update() {
        // Posted as the receiver posts it; that also keeps the time of the reminder.
        new YJASetupSuggestReceiver().suggestSetupGuide(context);
    }

    void commit() {
        // Nothing left to keep: update() kept the reminder's time as it posted it.
    }
}
