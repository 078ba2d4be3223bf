/*
 * Hosts the location settings screen: it builds launch intents whose flags depend on where the
 * user came from, shows a toolbar, and places a LocationFragment that receives the intent's
 * extras. A presenter obtained from the location module uses the activity as its view while the
 * activity is in the foreground and is detached on pause. Each resume restarts and refreshes the
 * presenter and logs a page view. close finishes the activity, and a back press reports a canceled
 * result.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ActionLogEvent;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger;
import jp.co.weltalin.android.yjtop.setting.SettingView;
import jp.co.weltalin.android.yjtop.smartsensor.contract.ScreenProvider;
import jp.co.weltalin.android.yjtop.smartsensor.screen.setting.SettingLocationScreen;

public class SettingLocationActivity extends BaseActivity implements SettingView,
        ScreenProvider<SettingLocationScreen>, LocationFragment.Listener {

    /**
     * The default module is chosen when the field is initialized; the field is package-visible and
     * not final, so it can be replaced before onCreate.
     */
    SettingLocationModule locationModule = new DefaultSettingLocationModule();

    @BindView(R.id.setting_location_toolbar)
    Toolbar mToolbar;

    /**
     * Maps the origin key to three boolean extras. For example, "zmradar" enables saving and
     * launching weather but not login-only, "setting" enables saving and login-only, and
     * "wth_srch", an empty string or any unknown key turns all three off. A null key throws,
     * because switching on a String dereferences it.
     */
    public static Intent createIntent(Context context, String from) {
        Intent intent = new Intent(context.getApplicationContext(), SettingLocationActivity.class);

        switch (from) {
            case "setting":
            case "localemg":
                intent.putExtra("extra_enable_saving", true);
                intent.putExtra("extra_launch_weather", false);
                intent.putExtra("extra_allow_login_only", true);
                break;

            case "wth_setting":
            case "st_local":
                intent.putExtra("extra_enable_saving", true);
                intent.putExtra("extra_launch_weather", false);
                intent.putExtra("extra_allow_login_only", false);
                break;

            case "zmradar":
            case "lifetool":
            case "toollist":
                intent.putExtra("extra_enable_saving", true);
                intent.putExtra("extra_launch_weather", true);
                intent.putExtra("extra_allow_login_only", false);
                break;

            case "wth_srch":
            case "":
            default:
                intent.putExtra("extra_enable_saving", false);
                intent.putExtra("extra_launch_weather", false);
                intent.putExtra("extra_allow_login_only", false);
                break;
        }

        // The origin key is stored even when it is not recognized, so the fragment receiving these
        // extras can still read it.
        intent.putExtra("extra_from", from);

        return intent;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showTitle(String title) {
        // Before the toolbar is bound in onCreate, title requests are ignored.
        if (mToolbar == null) {
            return;
        }

        mToolbar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // The result is marked canceled before the default back handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492910);

        ButterKnife.bind(this);

        setupToolbar(mToolbar, true);

        // Attached at creation and again on each resume, detached in onPause.
        locationModule.getPresenter().attachView(this);

        FragmentManager manager = getSupportFragmentManager();

        // This runs only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            // Every launch extra from createIntent, including the origin, becomes the fragment's
            // arguments.
            LocationFragment fragment = LocationFragment.newInstance(getIntent().getExtras());

            FragmentTransaction transaction = manager.a();
            transaction.a(R.id.fragment_content, fragment);
            transaction.a();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaching here stops the presenter from updating the activity while it is in the
        // background.
        locationModule.getPresenter().detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view is attached before start, resume and refresh, so those calls can reach the
        // activity.
        locationModule.getPresenter().attachView(this);
        locationModule.getPresenter().start();
        locationModule.getPresenter().resume();
        locationModule.getPresenter().refresh();

        final UserActionLogger logger = DomainRegistry.getInstance().getUserActionLogger();
        final ActionLogEvent event = new ActionLogEvent(DomainRegistry.getInstance());
        // The logged page name is fixed, and the screen name comes from the presenter through
        // getScreen.
        event.setPageName("top");

        logger.log(event.build(), getScreen().getScreenName());
    }

    /**
     * Left empty, because this screen does nothing on tab selection.
     */
    @Override
    public void onTabSelected(int current) {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public SettingLocationScreen getScreen() {
        // The cast assumes the presenter's screen is a SettingLocationScreen; any other type
        // throws a ClassCastException here.
        return (SettingLocationScreen) locationModule.getPresenter().getScreen();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }
}
