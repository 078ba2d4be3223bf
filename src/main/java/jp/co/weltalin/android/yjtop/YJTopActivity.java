/*
 * Pass-through screen. On create it queues a start report carrying the topics notification type.
 * On create and on each new intent, it copies the incoming action, data and two extras into an
 * intent for HomeActivity, starts that intent and finishes itself without a transition animation.
 */
package jp.co.weltalin.android.yjtop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

/**
 * 受け取ったIntentをHomeActivityへ引き継いで起動する。
 */

public class YJTopActivity extends Activity {

    /**
     * Pass-through screen: it forwards the launch to HomeActivity and closes itself.
     */
    private static final String TAG = YJTopActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        YJABackgroundHandler.execute(new Runnable() {

            @Override
            public void run() {
                // トピックス通知の通知タイプ取得
                int type = getIntent().getIntExtra("topics_notify_type", -1);
                // The type is read from getIntent() inside the task and falls back to -1 when the
                // extra is absent.
                YJASrdService.sendSrdStartYJApp(getApplicationContext(), type);
            }
        });

        init(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        init(intent);
    }

    private void init(Intent intent) {

        Intent nIntent = new Intent(this, HomeActivity.class);

        // Only the action, the data, EXTRA_TITLE and EXTRA_URL carry over; other extras and flags
        // are dropped, and a missing string is put as null.
        nIntent.setAction(intent.getAction());
        nIntent.setData(intent.getData());
        nIntent.putExtra("EXTRA_TITLE", intent.getStringExtra("EXTRA_TITLE"));
        nIntent.putExtra("EXTRA_URL", intent.getStringExtra("EXTRA_URL"));

        startActivity(nIntent);

        // アニメーションなし
        finish();
        overridePendingTransition(0, 0);
    }
}
