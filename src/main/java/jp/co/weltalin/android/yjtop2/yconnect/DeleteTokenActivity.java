package jp.co.weltalin.android.yjtop2.yconnect;

import android.app.Activity;
import android.os.Bundle;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/** Deletes the sign-in tokens after the cookies are cleared (the user is signed out), then closes. */
public class DeleteTokenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (YJAYConnect.isLogin()) {
            DomainRegistry.getInstance().getLoginService().logoutWithCallback();
        }
        finish();
    }
}
