/*
 * Push registration service that gives the base class its push config, builds the registration
 * request for a device token, and reports the stored registered flag. The flag is read through
 * PushManager. It is set only when a registration result reports opt-in, and a failed or opted-out
 * result leaves it unchanged.
 */
package jp.co.weltalin.android.yjtop.push;

import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.stream.common.api.PushConfig;
import jp.co.weltalin.android.stream.common.api.PushRegisterRequest;
import jp.co.weltalin.android.stream.common.push.BaseGcmRegisterIntentService;

public class GCMRegisterIntentService extends BaseGcmRegisterIntentService {

    private PushManager helper;

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper is created here, so isRegistered and onRegisterResult work only after
        // onCreate has run.
        helper = new PushManager(this);
    }

    @Override
    protected PushConfig getPushConfig() {
        return PushSettingsHolder.getConfig();
    }

    @Override
    protected PushRegisterRequest createRegisterRequest(String deviceToken) {
        return PushSettingsHolder.createRegisterRequest(this, deviceToken);
    }

    @Override
    protected boolean isRegistered() {
        return helper.isRegistered();
    }

    @Override
    protected void onRegisterResult(boolean optIn) {
        if (optIn) {
            helper.setRegistered();
        }
    }

    public static void start(Context context) {
        context.startService(new Intent(context, GCMRegisterIntentService.class));
    }
}
