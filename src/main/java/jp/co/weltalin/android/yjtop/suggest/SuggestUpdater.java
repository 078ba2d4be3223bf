package jp.co.weltalin.android.yjtop.suggest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.suggest.reciver.YJASetupSuggestReceiver;

/**
 * The suggest of this generation: the reminder to finish the first setup (the notification of
 * {@link YJASetupSuggestReceiver}). It is due while the setup is unfinished, 6 hours after the
 * install the first time and 15 days after the last one then; {@link #commit()} keeps when it was shown.
 */
class SuggestUpdater {

    private static final long FIRST_WAIT = 6 * 60 * 60 * 1000L;
    private static final long NEXT_WAIT = 15 * 24 * 60 * 60 * 1000L;
    // The reminder's notification id, the same as the receiver's, so either one replaces the other.
    private static final int NOTIFICATION_ID = 2;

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
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(YJASetupSuggestReceiver.EXTRA_SETUP_SUGGEST, true);
        String text = context.getString(R.string.suggest_setup_notify_ticker);
        YJASetupSuggestReceiver.notify(context, NOTIFICATION_ID, R.drawable.icon, R.drawable.t_a1_2, text,
                context.getString(R.string.app_name), text, intent);
    }

    void commit() {
        pref.setSuggestNotificationLastTime(System.currentTimeMillis());
    }
}
