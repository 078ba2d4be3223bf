/*
 * Launch trampoline: it reports the app start on a background thread, then forwards the launching
 * intent's action and data to HomeActivity and finishes itself.
 */
package jp.co.weltalin.android.yjtop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class YJTopSearchLongPressActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The report reads topics_notify_type, defaulting to -1 when it is absent, and runs off
        // the main thread so the forward below does not wait for it.
        YJABackgroundHandler.execute(new Runnable() {
            public void run() {

                Intent intent = getIntent();
                int notifyType = intent.getIntExtra("topics_notify_type", -1);
                YJASrdService.sendSrdInst(getApplicationContext());
                YJASrdService.sendSrdStartYJApp(getApplicationContext(), notifyType);
            }
        });

        Intent intent = getIntent();
        Intent newIntent = new Intent(YJTopSearchLongPressActivity.this, HomeActivity.class);
        newIntent.setAction(intent.getAction());
        newIntent.setData(intent.getData());

        startActivity(newIntent);
        finish();

        // Zero for both animations makes the hand-off show no transition.
        overridePendingTransition(0, 0);
    }

}
