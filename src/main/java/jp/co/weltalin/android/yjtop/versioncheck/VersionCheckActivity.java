/*
 * Hosts the update dialog for a version found by the check and acts on the user's choice. onCreate
 * reads the AppVersion from the "version_info" extra and shows the dialog once. The dialog reports
 * back through onUpdateAction, which records the choice in VersionCheckPrefs, opens any store or
 * web link and finishes, or through onDismiss, which only finishes.
 */
package jp.co.weltalin.android.yjtop.versioncheck;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.browser.BrowserLauncher;
import jp.co.weltalin.android.yjtop.versioncheck.model.AppVersion;

/**
 * バージョンチェックの結果をもとにアップデートする。
 */
public class VersionCheckActivity extends BaseActivity implements VersionCheckListener {
    @SuppressWarnings("hiding")
    private static final String TAG = VersionCheckActivity.class.getSimpleName();

    private VersionCheckPrefs versionPrefs;
    private AppVersion appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        versionPrefs = new VersionCheckPrefs(this);

        Intent intent = getIntent();
        appVersion = intent.getParcelableExtra("version_info");

        // Showing the dialog only when savedInstanceState is null stops a recreated activity, for
        // example after rotation, from adding a second dialog.
        if (appVersion != null && savedInstanceState == null) {
            UpdateDialogFragment.show(getDialogFragmentManager(), appVersion, TAG);
        }
    }

    @Override
    public void onDismiss() {
        // onUpdateAction already calls finish, so a dismissal that follows it does not finish a
        // second time.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onUpdateAction(AppVersion appVersion, String action, String url) {
        handleVersionChoice(appVersion, action);
        handleUrl(url);

        finish();
    }

    private void handleVersionChoice(AppVersion appVersion, String action) {
        // Level 1 records when the user was prompted. Level 2 marks the update as canceled and
        // stores the declined version only for the "cancel" action, in any letter case. Every
        // level, including 0, updates the last check time.
        if (appVersion.level == 1) {
            versionPrefs.setLastPromptTime(System.currentTimeMillis());
        } else if (appVersion.level == 2) {
            versionPrefs.setUpdateCanceled(true);

            boolean canceled = action != null && "cancel".equalsIgnoreCase(action);
            // キャンセルを選択した場合、キャンセルバージョンを記録する。
            if (canceled) {
                versionPrefs.setCanceledVersion(appVersion.version);
            }
        }
        versionPrefs.setLastCheckTime(System.currentTimeMillis());
    }

    @SuppressWarnings("resource")
    private void handleUrl(String url) {
        // Only market, http and https links are opened; a null url or any other url is ignored,
        // but the force check below still runs.
        if (url != null && (url.startsWith("market://") || url.startsWith("http://") || url.startsWith("https://"))) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Falls back to BrowserLauncher when no installed app handles the link.
                BrowserLauncher.open(this, uri);
            }
        }

        // Reads the AppVersion from the launching intent, not the callback argument; level 0 is
        // treated as a forced update.
        boolean isForce = appVersion.level == 0;
        boolean shouldMoveToBack = versionPrefs.shouldMoveToBack();
        if (isForce && shouldMoveToBack) {
            moveTaskToBack(true);
        }
    }

    public static void start(Context context, Bundle extras) {
        Intent i = new Intent(context.getApplicationContext(), VersionCheckActivity.class);
        // Setting the class loader lets the AppVersion parcelable in the extras be unmarshalled
        // with this app's classes.
        extras.setClassLoader(VersionCheckActivity.class.getClassLoader());
        i.putExtras(extras);
        // NEW_TASK is needed because the activity is started from the application context;
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking another one.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }
}
