/*
 * Hosts the theme detail screen: the theme id arrives as an intent extra, the layout's toolbar
 * gets an up button, and a ThemeDetailFragment for that id is added to the content frame on first
 * creation only. A service logger is made lazily through a replaceable factory, bound to this
 * activity in onCreate, and paused and resumed with the lifecycle. Every resume sends a screen
 * user-action log and an up-button view log, and an up tap logs a click. As a ScreenProvider it
 * exposes the logger's screen module, so child screens can link their logs to it.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.ThemeDetailScreenModule;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.databinding.ThemeDetailBinding;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;

public class ThemeDetailActivity extends BaseActivity implements ScreenProvider<ThemeDetailScreenModule> {

    /**
     * Extra key written by createIntent and start; onCreate reads the same key through the literal
     * "themeID", so both must change together.
     */
    private static final String EXTRA_THEME_ID = "themeID";

    /**
     * Indirection for building the logger, so swapping presenterFactory before the first
     * getPresenter call changes which logger the screen uses.
     */
    interface PresenterFactory {
        ServiceLogger2<ThemeDetailScreenModule> createServiceLogger();
    }

    static class DefaultPresenterFactory implements PresenterFactory {
        @Override
        public ServiceLogger2<ThemeDetailScreenModule> createServiceLogger() {
            return new ServiceLoggerImpl<>(new ThemeDetailScreenModule());
        }
    }

    /**
     * Must be replaced before onCreate; once getPresenter has cached a logger, a later factory is
     * never asked.
     */
    protected PresenterFactory presenterFactory = new DefaultPresenterFactory();
    private ServiceLogger2<ThemeDetailScreenModule> presenter;

    /**
     * Builds the same intent as start but returns it, for callers that add flags or launch it
     * themselves.
     */
    public static Intent createIntent(Context context, String themeId) {
        final Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra(EXTRA_THEME_ID, themeId);
        return intent;
    }

    /**
     * Lazy creation: the first caller, whether onCreate, a lifecycle callback or getScreen, fixes
     * the instance for the activity's lifetime.
     */
    private ServiceLogger2<ThemeDetailScreenModule> getPresenter() {
        if (presenter == null) {
            presenter = presenterFactory.createServiceLogger();
        }
        return presenter;
    }

    public static void start(Activity activity, String themeId) {
        final Intent intent = new Intent(activity, ThemeDetailActivity.class);
        intent.putExtra(EXTRA_THEME_ID, themeId);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ThemeDetailBinding binding = ThemeDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Bound before the fragment is added, so the screen module is in place when the child asks
        // getScreen for its parent.
        getPresenter().bind(this);

        setupToolbar(binding.toolbar, true);

        // A non-null bundle means recreation, where the fragment manager restores the earlier
        // fragment itself; adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    // fade transition
                    .setTransition(4099)
                    .add(R.id.frame_layout_contents, ThemeDetailFragment.newInstance(getIntent().getStringExtra("themeID")))
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getPresenter().resume();
        // Sent on every resume, so returning to this screen from another one logs the screen
        // again.
        DomainRegistry.getInstance().getUserActionLogger().send(new UserActionLogBuilder(DomainRegistry.getInstance()).screen("follow-detail").build());
        getPresenter().logView(getScreen().viewLogs().upButton());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Logged before super, which performs the up navigation and may finish the activity.
        getPresenter().logClick(getScreen().clickLogs().upButton());
        return super.onSupportNavigateUp();
    }

    @NonNull
    @Override
    public ThemeDetailScreenModule getScreen() {
        return getPresenter().getScreen();
    }
}
