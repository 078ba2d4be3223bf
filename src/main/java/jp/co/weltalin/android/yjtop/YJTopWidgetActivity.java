package jp.co.weltalin.android.yjtop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

/**
 * Pass-through for widget launches. It reports the start in the background, forwards to
 * HomeActivity and closes.
 */
public class YJTopWidgetActivity extends Activity {

    private static final String TAG = YJTopWidgetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        YJABackgroundHandler.execute(new Runnable() {
            public void run() {

                Intent intent = getIntent();
                int notifyType = intent.getIntExtra("topics_notify_type", -1);
                YJASrdService.sendSrdInst(getApplicationContext());
                YJASrdService.sendSrdStartYJApp(getApplicationContext(), notifyType);
            }
        });

        Intent intent = getIntent();
        Intent newIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // Clears any activities above an existing HomeActivity in the task instead of
        // stacking another one on top.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Absent extras are forwarded with defaults: -1 for the DB ID, and 0 for the section and
        // the position.
        newIntent.putExtra("EXTRA_DBID", intent.getIntExtra("EXTRA_DBID", -1));
        newIntent.putExtra("EXTRA_SECTIONID", intent.getIntExtra("EXTRA_SECTIONID", 0));
        newIntent.putExtra("EXTRA_POSITION", intent.getIntExtra("EXTRA_POSITION", 0));
        newIntent.setAction(intent.getAction());
        newIntent.setData(intent.getData());

        startActivity(newIntent);
        finish();

        //アニメーションなしで終了する
        overridePendingTransition(0, 0);
    }
}
