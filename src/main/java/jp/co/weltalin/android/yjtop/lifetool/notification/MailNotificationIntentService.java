/*
 * Background job that checks for newly arrived mail and posts a notification. startService
 * enqueues work under job id 1100, and onHandleWork records the check time and either skips the
 * fetch when throttled or requests the new-mail count. On success, with notifications enabled,
 * notifyIfRecent decides whether to notify and the next check is scheduled. On a token-expiry
 * error the session is reset and no next check is scheduled; other errors reschedule. When
 * notifications are disabled, success schedules nothing either.
 */
package jp.co.weltalin.android.yjtop.lifetool.notification;

import io.reactivex.SingleObserver;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.domain.auth.TokenExpiredException;
import jp.co.weltalin.android.yjtop.application.mail.MailService;
import jp.co.weltalin.android.yjtop.domain.model.NewArrivalsMailCount;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.MailNotificationSettings;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * メール通知バックグラウンド処理
 */
public class MailNotificationIntentService extends JobIntentService {

    /**
     * The settings are read while the service object is constructed, so DomainRegistry must already
     * be initialised at that point.
     */
    private final MailNotificationSettings repository =
            DomainRegistry.getInstance().getPreferenceRepositories().mailNotification();

    /**
     * Holds the current fetch subscription so onDestroy can cancel it; it starts disposed so
     * disposing before any fetch is harmless.
     */
    private Disposable disposable = Disposables.disposed();

    private void fetchMailCount() {

        final MailService mailService = new MailService(
                DomainRegistry.getInstance()
        );

        mailService.getNewArrivalsMailCount()
                .subscribe(new SingleObserver<NewArrivalsMailCount>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(NewArrivalsMailCount mailCount) {

                        // 通知設定が無効なら何もしない
                        if (!repository.isEnabled()) {
                            return;
                        }

                        notifyIfRecent(mailCount);
                        MailNotificationHelper.scheduleNext(getApplicationContext());

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any error except token expiry keeps the check cycle going; token expiry
                        // ends it and resets the login session.
                        if (!(throwable instanceof TokenExpiredException)) {
                            MailNotificationHelper.scheduleNext(getApplicationContext());
                        } else {
                            MailNotificationHelper.onTokenExpired(MailNotificationIntentService.this);
                            DomainRegistry.getInstance().getLoginService().resetSession();
                        }
                    }
                });
    }

    /**
     * Notifies only when the count is non-zero, a last date exists, and that date is not earlier
     * than the last notified date, e.g. last date 100 against last notified 100 notifies, while 99
     * does not.
     */
    private void notifyIfRecent(NewArrivalsMailCount mailCount) {

        if (mailCount.getCount() == 0) {
            return;
        }

        if (mailCount.getLastDate() == null) {
            return;
        }

        // 基準日時より古ければ通知しない
        if (mailCount.getLastDate() < repository.getLastNotifiedDate()) {
            return;
        }

        MailNotificationHelper.showNotification(this);
    }

    /**
     * サービスの開始
     * @param context context
     */
    public static void startService(Context context) {
        Intent intent = new Intent(
                context,
                MailNotificationIntentService.class
        );

        try {
            // If enqueueWork throws IllegalStateException the caller gets no signal and this check
            // simply does not run.
            JobIntentService.enqueueWork(
                    context,
                    MailNotificationIntentService.class,
                    1100,
                    intent
            );
        } catch (IllegalStateException ignored) {
            // 開始できない場合は何もしない
        }
    }

    /**
     * サービスを停止する
     * @param context context
     */
    public static void stopService(Context context) {
        // Stops the service through the context, using the same component as the enqueued work.
        context.stopService(
                new Intent(
                        context,
                        MailNotificationIntentService.class
                )
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Elapsed time since boot, not wall-clock time; it is stored on every run, throttled or
        // not.
        final long now = SystemClock.elapsedRealtime();
        repository.setLastCheckedTime(now);
        // When throttled, the fetch is skipped but the next check is still scheduled so the cycle
        // does not stop.
        if (repository.isThrottled()){
            MailNotificationHelper.scheduleNext(getApplicationContext());
        } else {
            fetchMailCount();
        }
    }

}
