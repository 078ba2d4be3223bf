package jp.co.weltalin.yconnect.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.weltalin.yconnect.AppLoginExplicit;
import jp.co.weltalin.yconnect.core.util.YConnectLogger;
import jp.co.weltalin.yconnect.sdk.R;

public class LoginInvisibleActivity extends Activity {

    private static final String TAG = LoginInvisibleActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YConnectLogger.verbose(TAG, "Webview invisible activity.");
        setContentView(R.layout.appsso_invisible);

        Intent intent = new Intent(this, AppLoginActivity.class);
        intent.putExtra("sloginSkip", AppLoginExplicit.getInstance().sloginSkip);
        startActivity(intent);
        // Finishing inside onCreate keeps this activity out of the back stack, so leaving
        // AppLoginActivity does not return here.
        finish();
    }
}
