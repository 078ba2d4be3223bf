/*
 * Runs the packet mileage send on the IntentService worker thread, at most once per local calendar
 * day. Each intent first checks eligibility: nothing sent yet today, and either the ignore flag is
 * set or the user is logged in and marked as a subscriber. It then calls PacketMileageApi.execute
 * up to RETRY_MAX_NUM times, pausing between tries. A success stores the current time in shared
 * preferences, which later daily checks read; after the last failure a toast is posted to the main
 * thread unless the ignore flag was set.
 */
package jp.co.weltalin.android.toptab.ymobile;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

public class PacketMileageIntentService extends IntentService {

    private static final String TAG = PacketMileageIntentService.class.getSimpleName();

    private static final String EXTRA_IGNORE_YMOBILE_SUBSCRIBER =
            "packet_mileage_ignore_ymobile_subscriber";

    private static final int RETRY_MAX_NUM = 2;

    private static final int RETRY_INTERVAL_SEC = 10;

    /**
     * Set at the start of each onHandleIntent. Intents are handled one at a time on a single
     * worker thread, so it reflects the intent being processed.
     */
    private boolean mIgnoreYmobileSubscriber;

    /**
     * Created in the constructor, which Android runs on the main thread, so the handler is bound
     * to the main looper and posted toasts run there.
     */
    private final Handler mToastHandler = new Handler();

    public PacketMileageIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mIgnoreYmobileSubscriber = intent.getBooleanExtra(EXTRA_IGNORE_YMOBILE_SUBSCRIBER, false);
        if (isPacketMileageTarget()) {
            sendPacketMileage();
        }
    }

    private void sendPacketMileage() {
        // With RETRY_MAX_NUM of 2: try, sleep RETRY_INTERVAL_SEC (10 s) on failure, try again,
        // then show the error if the second try also fails. No sleep follows the last try.
        for (int i = 0; i < RETRY_MAX_NUM; i++) {
            boolean success = connectPacketMileage();
            if (success) {
                long nowTimeMills = System.currentTimeMillis();
                saveConnectedTime(nowTimeMills);
                // 接続は1日1回のみの為、接続に成功した時は終了する
                break;
            } else {
                if (i < RETRY_MAX_NUM - 1) {
                    waitInterval();
                } else {
                    // リトライ回数を超えたため終了
                    displayError();
                }
            }
        }
    }

    private boolean isPacketMileageTarget() {
        // Checked first, so a day that already succeeded never sends again, even with the ignore
        // flag set.
        if (hasAlreadySentToday()) {
            return false;
        }

        boolean isPacketMileageTarget = false;

        YJASharedPreferencesHelper preferenceHelper = YJASharedPreferencesHelper.getInstance();
        // 明示的にY!mobileユーザーを無視するよう指定された場合はログイン状況に関わらず送信
        if (mIgnoreYmobileSubscriber) {
            isPacketMileageTarget = true;
        } else {
            if (YJAYConnect.isLogin() && preferenceHelper.isYmobileSubscriber()) {
                isPacketMileageTarget = true;
            }
        }

        return isPacketMileageTarget;
    }

    private static boolean hasAlreadySentToday() {
        YJASharedPreferencesHelper preferenceHelper = YJASharedPreferencesHelper.getInstance();
        final long time = preferenceHelper.getYmobilePacketMileageConnectedTime();
        final long currentTime = System.currentTimeMillis();

        // Only calendar days are compared. A send at 23:59 and a check at 00:01 the next day count
        // as different days. A stored time on a later day than now also counts as already sent,
        // because the result is positive.
        return (dateCompareTo(time, currentTime) >= 0);
    }

    /**
     * Truncates both times to local midnight in the default time zone and returns the Calendar
     * comparison: negative, zero or positive. Example: 10:00 and 22:00 on the same day both become
     * that day's midnight, giving 0.
     */
    private static int dateCompareTo(long oldTime, long newTime) {
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTimeInMillis(oldTime);
        oldCal.set(Calendar.HOUR_OF_DAY, 0);
        oldCal.set(Calendar.MINUTE, 0);
        oldCal.set(Calendar.SECOND, 0);
        oldCal.set(Calendar.MILLISECOND, 0);
        Calendar newCal = Calendar.getInstance();
        newCal.setTimeInMillis(newTime);
        newCal.set(Calendar.HOUR_OF_DAY, 0);
        newCal.set(Calendar.MINUTE, 0);
        newCal.set(Calendar.SECOND, 0);
        newCal.set(Calendar.MILLISECOND, 0);

        return oldCal.compareTo(newCal);
    }

    private static boolean connectPacketMileage() {
        Context context = YJAApplication.getAppContext();
        return PacketMileageApi.execute(context);
    }

    private static void saveConnectedTime(long nowTimeMills) {
        YJASharedPreferencesHelper preferenceHelper = YJASharedPreferencesHelper.getInstance();
        preferenceHelper.setYmobilePacketMileageConnectedTime(nowTimeMills);
    }

    private static void waitInterval() {
        try {
            // Blocking is acceptable here because onHandleIntent runs off the main thread. An
            // interrupt just ends the wait early, and the next try follows.
            TimeUnit.SECONDS.sleep(RETRY_INTERVAL_SEC);
        } catch (InterruptedException e) {
            // do nothing.
        }
    }

    private void displayError() {
        // No toast is shown when the ignore flag is set.
        if (mIgnoreYmobileSubscriber) {
            return;
        }

        mToastHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception while building or showing the toast is swallowed.
                try {
                    Toast toast =
                            Toast.makeText(YJAApplication.getAppContext(),
                                    2131231557, Toast.LENGTH_LONG);
                    toast.show();
                } catch (Exception e) {
                    // Toastを表示できない場合は無視する
                }
            }
        });
    }

    /**
     * The explicit class name routes the intent to this service. The boolean becomes the extra
     * that onHandleIntent reads.
     */
    public static void startIntentService(Context context, boolean ignoreYmobileSubscriber) {
        Intent intent = new Intent("jp.co.weltalin.android.yjtop.ACTION_YMOBILE_PACKET_MILEAGE");
        intent.setClassName(context, PacketMileageIntentService.class.getName());
        intent.putExtra(EXTRA_IGNORE_YMOBILE_SUBSCRIBER, ignoreYmobileSubscriber);
        context.startService(intent);
    }

}
