/*
 * Shows a one-time sports push opt-in dialog, and saves push settings through PushSettingTask
 * while a progress dialog is up. handleSportsUrl is the entry point. A URL whose host is on the
 * fixed sports list opens this activity unless the opt-in was already shown, the opt-in conditions
 * fail, or a sports push setting is already on. startSettingTask builds the task from current
 * PushManager values, and the activity finishes when the task reports back.
 */
package jp.co.weltalin.android.yjtop.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.u;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import jp.co.weltalin.android.yjtop.state.InactiveUiState;
import jp.co.weltalin.android.yjtop.state.UiState;
import jp.co.weltalin.android.yjtop.state.UiStates;

public class SportsOptinActivity extends u implements SportsOptinHost {

    /**
     * Entries are compared exactly against URL.getHost(), with no subdomain matching or case
     * folding. A port in the URL does not affect the match.
     */
    private static final String[] sportsHosts = {
            "m.sports.weltalin.co.jp",
            "m.baseball.weltalin.co.jp",
            "m.live.sports.weltalin.co.jp",
            "sportsnavi.weltalin.co.jp",
            "sports.weltalin.co.jp",
            "baseball.weltalin.co.jp",
            "soccer.weltalin.co.jp",
            "brazil2014.weltalin.co.jp",
    };
    private static final String optinTag = SportsOptinDialogFragment.class.getSimpleName();
    private static final String dialogTag = ProgressDialogFragment.class.getSimpleName();

    PushManager helper;

    private UiState optinState;
    private PushSettingTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new PushManager(this);
        // The opt-in is marked shown as soon as the activity is created, before any choice. The
        // dialog is therefore not offered again even if the user leaves without answering.
        helper.setSportsOptinShown(true);

        Intent intent = getIntent();
        String from = intent.getStringExtra("from");

        // The dialog is added only when there is no saved state, so a recreated activity does not
        // add a second one.
        if (savedInstanceState == null) {
            final SportsOptinDialogFragment optin = SportsOptinDialogFragment.newInstance(from);
            optin.a(f(), optinTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // optinState is null until the first onResume and is an inactive state while paused. The
        // task has a listener only between onResume and onPause.
        optinState = UiStates.of(this);
        if (task != null) {
            task.setListener(createCallback());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        optinState = new InactiveUiState();
        if (task != null) {
            // The cast selects the PushSettingTaskListener overload of setListener for the null
            // argument.
            task.setListener((PushSettingTaskListener) null);
        }
    }

    @Override
    public UiState getUiState() {
        return optinState;
    }

    @Override
    public PushManager getPushManager() {
        return helper;
    }

    @Override
    public void showProgressDialog() {
        new ProgressDialogFragment().a(f(), dialogTag);
    }

    @Override
    public void startSettingTask() {
        task = createTask();
        task.setListener(createCallback());
        task.execute();
    }

    /**
     * Copies the PushManager values as they are at the moment the task is built.
     */
    private PushSettingTask createTask() {
        return new PushSettingTaskBuilder(-1)
            .setDefaultPush(helper.getDefaultPushSetting())
            .setSportsPush(helper.isSportsPushEnabled())
            .setSportsResultPush(helper.isSportsResultPushEnabled())
                .build(this);
    }

    private PushSettingTaskListener createCallback() {
        return new PushSettingTaskListener() {
            @Override
            public void onSuccess(int messageType) {
                dismissDialogAndFinish();
            }

            @Override
            public void onFailure(int messageType) {
                // restoreSettings is called only on failure, before the activity closes.
                helper.restoreSettings();
                dismissDialogAndFinish();
            }
        };
    }

    /**
     * The activity finishes only when a progress dialog is found under dialogTag; otherwise it
     * stays open.
     */
    final void dismissDialogAndFinish() {
        ProgressDialogFragment dialog = (ProgressDialogFragment) f().a(dialogTag);
        if (dialog != null) {
            dialog.b();
            finish();
        }
    }

    private static void openOptinIfNeeded(Activity activity, String from) {
        if (TextUtils.isEmpty(from)) return;

        final PushManager helper = new PushManager(activity);
        if (helper.isSportsOptinShown()) {
            return;
        }

        // Unlike the opted-in check below, a failing condition here does not mark the opt-in
        // shown, so a later sports URL can try again.
        if (!jp.co.weltalin.android.yjtop.common.util.OptinConditions.canShowOptin(activity)) return;

        // Users who already have either sports push setting on are marked shown and never see the
        // dialog.
        if (isAlreadyOptedIn(helper)) {
            helper.setSportsOptinShown(true);
            return;
        }

        Intent intent = new Intent(activity.getApplicationContext(), SportsOptinActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    private static boolean isAlreadyOptedIn(PushManager helper) {
        return helper.isSportsPushEnabled() || helper.isSportsResultPushEnabled();
    }

    private static boolean isSportsHost(String url) {
        try {
            URL sportsHost = new URL(url);
            return Arrays.asList(sportsHosts).contains(sportsHost.getHost());
        } catch (MalformedURLException ignored) {}
        return false;
    }

    public static void handleSportsUrl(Activity activity, String url) {
        if (!isSportsHost(url)) return;
        openOptinIfNeeded(activity, "browser");
    }
}
