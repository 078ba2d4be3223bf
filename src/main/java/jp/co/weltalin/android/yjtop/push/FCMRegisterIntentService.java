/*
 * Registers the device for push notifications from a background IntentService. start() launches
 * the service, and onHandleIntent requests a Firebase instance-ID token when a Firebase app is
 * configured. register() then sends that token to the PushRegistrar together with the browser
 * cookie read from YSSensPvRequest and the app version name. An empty token is registered when no
 * Firebase app exists or when the token request fails.
 */
package jp.co.weltalin.android.yjtop.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.weltalin.android.yjtop.BuildConfig;
import jp.co.weltalin.android.yjtop.application.push.PushRegistrar;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.analysis.AnalysisLogException;
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger;
import jp.co.weltalin.android.yssens.YSSensPvRequest;

public class FCMRegisterIntentService extends IntentService {

    private static final String TAG = FCMRegisterIntentService.class.getSimpleName();

    /**
     * The registrar is built once per service instance, when the field initializes, from the
     * repository that DomainRegistry returns.
     */
    private PushRegistrar registrar = new PushRegistrar(DomainRegistry.getPushRepository());

    public FCMRegisterIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a configured Firebase project there is no token: the device is registered without one.
        if (FirebaseApp.getApps(this).isEmpty()) {
            register("");
            return;
        }
        // The completion listener runs on this executor's thread, and onHandleIntent returns
        // before the token arrives.
        ExecutorService executor = Executors.newCachedThreadPool();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(executor, task -> {
            // When task.isSuccessful() is false, registration still proceeds with an empty token.
            String pushToken = task.isSuccessful() ? task.getResult().getToken() : "";
            register(pushToken);
        });
    }

    private void register(String pushToken) {
        String bcookie = new YSSensPvRequest(this).getBcookie();
        // subscribe() with no arguments starts the registration without observing its result or
        // its errors.
        registrar.register(pushToken, bcookie, BuildConfig.VERSION_NAME).subscribe();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FCMRegisterIntentService.class);
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            // startService can throw IllegalStateException or SecurityException; either one is
            // logged under code 2153 instead of being propagated to the caller.
            ErrorLogger.log(new AnalysisLogException(2153, e));
        }
    }
}
