/*
 * Registers the device for push delivery from a background IntentService. start passes the login
 * flag in an intent. onHandleIntent reads the advertising ID, fetches a token from PushService,
 * and then sends the opt-in update with that token, the ID and the flag. Failures when starting
 * the service and errors in the chain both end without a retry.
 */
package jp.co.weltalin.android.yjtop.push;

import jp.co.weltalin.android.yjtop.common.AdvertisingIdProvider;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import jp.co.weltalin.android.yjtop.application.push.PushService;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class PushOptinIntentService extends IntentService {

    public PushOptinIntentService() {
        super(PushOptinIntentService.class.getSimpleName());
    }

    private static Completable requestOptIn(PushService pushOptinApi, String adId, boolean isLogin, String ycid) {
        return pushOptinApi.updatePushOptin(ycid, adId, isLogin);
    }

    /**
     * プッシュ配信を受け取るユーザーとして、登録する。
     *
     * @param context コンテキスト
     * @param isLogin ログイン状態か
     */
    public static void start(@NonNull Context context, final boolean isLogin) {
        Intent intent = new Intent(context, PushOptinIntentService.class);
        intent.putExtra("isLogin", isLogin);
        try {
            // Starting a service while the app is in the background can throw
            // IllegalStateException on newer Android versions. That and SecurityException are
            // swallowed, so the opt-in is simply skipped.
            context.startService(intent);
        } catch (IllegalStateException | SecurityException ignore) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra counts as logged out.
        final boolean isLogin = intent != null && intent.getBooleanExtra("isLogin", false);

        PushService pushOptinApi = new PushService(DomainRegistry.getInstance());
        // Read synchronously on the IntentService worker thread, and passed on even if null.
        String adId = new AdvertisingIdProvider(this).getAdvertisingId();

        // The fetched token is passed on as the ycid argument. Both the success and the error
        // handlers are empty.
        pushOptinApi
                .fetchPushDidToken()
                .flatMapCompletable((ycid) -> requestOptIn(pushOptinApi, adId, isLogin, ycid))
                .subscribe(() -> {
                }, throwable -> {
                });
    }
}
