package jp.co.weltalin.android.yjtop.favorites.bookmark2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.disposables.CompositeDisposable;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionEventBuilder;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkPhase3AppealFragment;
import jp.co.weltalin.android.yjtop.smartsensor.provider.ScreenProvider;
import jp.co.weltalin.android.yjtop.smartsensor.logger.SmartSensor;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.FavoritesScreen;

/**
 * An appeal screen that Back cannot dismiss. Only onAppealClosed finishes it.
 */
public class BookmarkPhase3AppealActivity extends BaseActivity
        implements BookmarkPhase3AppealFragment.AppealListener,
        ScreenProvider<FavoritesScreen> {

    /**
     * This is static so callers can check it without an instance. It is true between onStart and
     * onStop, and is shared by every instance, so stopping one instance clears it for all.
     */
    private static boolean visible;

    private SmartSensor<FavoritesScreen> smartSensorLogger;
    private CompositeDisposable disposables = new CompositeDisposable();

    protected BookmarkPhase3Presenter presenter = new BookmarkPhase3PresenterImpl();

    public static Intent createIntent(Context context) {
        return new Intent(context, BookmarkPhase3AppealActivity.class);
    }

    public static void start(Context context) {
        Intent intent = createIntent(context);
        // With CLEAR_TOP, an instance already in the task is brought forward and the activities
        // above it are removed, so no second copy is stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static boolean isVisible() {
        return visible;
    }

    /**
     * The logger is created on first use, so getScreen and the lifecycle callbacks all share one
     * instance.
     */
    private SmartSensor<FavoritesScreen> getSmartSensorLogger() {
        if (smartSensorLogger == null) {
            smartSensorLogger = presenter.createSmartSensor();
        }
        return smartSensorLogger;
    }

    @Override
    public void onAppealClosed() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // 「戻る」ボタンが押された場合は何もしない
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_activity_bookmark_phase3);

        getSmartSensorLogger().attach(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adding the fragment, clearing the repositories and resetting the sync flag must not
        // repeat on recreation. Repeating would duplicate the fragment and rerun the reset.
        if (savedInstanceState == null) {
            // アピール画面セット
            final Fragment bookmarkFragment = BookmarkPhase3AppealFragment.newInstance("home", false);
            FragmentTransaction transaction = fragmentManager.b();
            transaction.a(R.id.fragment,
                    bookmarkFragment,
                    "bookmark_fragment_phase3_appeal");
            transaction.a();

            DomainRegistry.getInstance().getBookmarkRepositories().clear();

            // 同期フラグ初期化
            DomainRegistry.getInstance()
                    .getRepositories()
                    .getBookmarkPreferenceRepository()
                    .setYidSyncStatus(BookmarkYidSyncStatus.NOT_APPROVAL);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        getSmartSensorLogger().pause();

        disposables.a();
    }

    @Override
    protected void onResume() {

        // getScreen reads from the sensor logger, so the logger is resumed before the event is
        // logged and before super.onResume.
        getSmartSensorLogger().resume();

        DomainRegistry registry = DomainRegistry.getInstance();
        UserActionLogger logger = registry.getUserActionLogger();
        UserActionEventBuilder eventBuilder = new UserActionEventBuilder(registry);
        eventBuilder.setCategory("favorite");
        logger.log(eventBuilder.build(), getScreen().getScreenName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    public FavoritesScreen getScreen() {
        return getSmartSensorLogger().getCurrentScreen();
    }
}
