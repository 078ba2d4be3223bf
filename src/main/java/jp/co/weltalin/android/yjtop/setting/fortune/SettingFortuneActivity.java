/*
 * Hosts FortuneSettingFragment under a toolbar and passes the "kick_from" intent extra into the
 * fragment's arguments. It implements ActionBarHost so the fragment can set the toolbar title, and
 * ScreenProvider so its screen can be used as a parent. The screen logger is created lazily
 * through labelFormatter, bound in onCreate, and paused and resumed with the activity.
 */
package jp.co.weltalin.android.yjtop.setting.fortune;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.setting.ActionBarHost;

import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.smartsensor.screen.setting.SettingFortuneScreen;
import jp.co.weltalin.android.yjtop.setting.SettingConsts;

public class SettingFortuneActivity extends BaseActivity implements ActionBarHost, ScreenProvider<SettingFortuneScreen> {

    /**
     * Read only the first time getScreenLogger runs, which is in onCreate, so it must be replaced
     * before then to have any effect.
     */
    public LabelFormatter labelFormatter = new DefaultLabelFormatter();

    Toolbar toolbar;

    private ServiceLogger2<SettingFortuneScreen> screenLogger;

    /**
     * Creates the logger on first use and returns that same instance afterwards.
     */
    private ServiceLogger2<SettingFortuneScreen> getScreenLogger() {
        if (screenLogger == null) {
            screenLogger = labelFormatter.createScreenLogger();
        }
        return screenLogger;
    }

    /**
     * Puts kickFrom under the "kick_from" extra that onCreate reads and forwards to the fragment.
     */
    public static void start(Activity context, int kickFrom){
        Intent intent = new Intent(context, SettingFortuneActivity.class);
        intent.putExtra("kick_from", kickFrom);
        context.startActivity(intent);
    }

    @Override
    public void onSettingsReady() {
        // do nothing
    }

    @Override
    public void setTitle(String title) {
        // toolbar is null until onCreate finds it, and a title set before then is dropped.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fortune);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, true);

        getScreenLogger().bind(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, so adding again would duplicate it.
        if (savedInstanceState == null) {
            FortuneSettingFragment f = FortuneSettingFragment.newInstance(getIntent().getIntExtra("kick_from", SettingConsts.From.UNKNOWN.ordinal()));
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(R.id.fragment_container, f)
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getScreenLogger().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getScreenLogger().resume();

        DomainRegistry appContainer = DomainRegistry.getInstance();
        // Sends a user action log with screen name "top" on every resume.
        appContainer.getUserActionLogger().send(new UserActionLogBuilder(appContainer).setScreenName("top").build());
    }

    @Override
    public SettingFortuneScreen getScreen() {
        return getScreenLogger().getScreen();
    }
}
