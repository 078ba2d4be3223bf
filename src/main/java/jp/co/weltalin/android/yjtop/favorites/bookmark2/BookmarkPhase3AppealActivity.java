/*
 * Shows a bookmark appeal screen with one fragment container, which holds one of three pages
 * chosen from the bookmark sync status kept in the preference repository. onCreate picks the first
 * page. Page fragments then call back through the listener methods, which read the status again
 * and swap the page or close the screen. A static flag tracks whether an instance is started. A
 * lazily built tracking logger is bound at creation, paused and resumed with the activity, and
 * serves getScreen.
 */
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
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus;
import jp.co.weltalin.android.yjtop.favorites.BookmarkPhase3Listener;
import jp.co.weltalin.android.yjtop.favorites.BookmarkPhaseListener;
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkPhase3AppealFragment;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkPhase3NeedRecoveryFragment;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkPhase3SyncErrorFragment;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking;

/**
 * An appeal screen that Back cannot dismiss. Only onAppealClosed finishes it, or a sync status
 * that no page of it shows.
 *
 * It opens on the page for the stored sync status: the recovery page for NEED_RECOVERY, the
 * sync-error page for SYNC_ERROR, else the appeal to save the device's bookmarks again.
 */
public class BookmarkPhase3AppealActivity extends BaseActivity
        implements BookmarkPhase3AppealFragment.AppealListener,
        BookmarkPhaseListener, BookmarkPhase3Listener,
        ScreenProvider<BookmarkTracking> {

    /**
     * Set true in onStart and false in onStop of any instance, so with two instances the latest of
     * those calls decides what isVisible returns.
     */
    private static boolean visible;

    private ServiceLogger2<BookmarkTracking> smartSensorLogger;
    /**
     * Cleared rather than disposed in onPause, so the same container can be used again after the
     * next resume.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Protected so a subclass can supply another factory; it is read only on the first
     * getSmartSensorLogger call, so a replacement must be in place before onCreate.
     */
    protected FavoritesActivity.PresenterFactory presenter = new FavoritesActivity.DefaultPresenterFactory();

    public static Intent createIntent(Context context) {
        return new Intent(context, BookmarkPhase3AppealActivity.class);
    }

    public static void start(Context context) {
        Intent intent = createIntent(context);
        // With CLEAR_TOP, if an instance already exists in the task, the activities above it are
        // cleared instead of another copy stacking on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static boolean isVisible() {
        return visible;
    }

    /**
     * Built on first use, so getScreen works even if it is called before onCreate binds the
     * logger.
     */
    private ServiceLogger2<BookmarkTracking> getSmartSensorLogger() {
        if (smartSensorLogger == null) {
            smartSensorLogger = presenter.create();
        }
        return smartSensorLogger;
    }

    @Override
    public void onAppealClosed() {
        finish();
    }

    @Override
    public void onPhaseChanged() {
        // Reads the status again; any status other than NEED_RECOVERY or SYNC_ERROR closes the
        // screen, because showPhase finishes when no page matches.
        showPhase();
    }

    @Override
    public void onSyncErrorResolved() {
        // Takes the same path as onPhaseChanged, so once the stored status has left SYNC_ERROR the
        // screen closes rather than going back to the appeal page.
        showPhase();
    }

    /**
     * Replaces the page with the one for the current status; with none for it, the screen closes.
     */
    private void showPhase() {
        Fragment page = createPhaseFragment(syncStatus());
        if (page == null) {
            finish();
            return;
        }
        // replace removes every fragment in the container, including the appeal page added under
        // its own tag, so only one page is ever shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, page, "bookmark_fragment_phase3").commit();
    }

    /** The page for a status that needs one besides the appeal, else null. */
    private static Fragment createPhaseFragment(BookmarkYidSyncStatus status) {
        if (status == BookmarkYidSyncStatus.NEED_RECOVERY) {
            return BookmarkPhase3NeedRecoveryFragment.newInstance();
        } else if (status == BookmarkYidSyncStatus.SYNC_ERROR) {
            return BookmarkPhase3SyncErrorFragment.newInstance();
        }
        return null;
    }

    private BookmarkYidSyncStatus syncStatus() {
        return DomainRegistry.getInstance().getPreferenceRepositories().bookmark().getYidSyncStatus();
    }

    @Override
    public void onBackPressed() {
        // 「戻る」ボタンが押された場合は何もしない
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_activity_bookmark_phase3);

        getSmartSensorLogger().bind(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adding the fragment and resetting the sync flag must not repeat on recreation.
        // Repeating would duplicate the fragment and rerun the reset.
        Fragment phaseFragment = createPhaseFragment(syncStatus());
        // On a fresh start with NEED_RECOVERY or SYNC_ERROR, that page is added directly and the
        // stored status is left unchanged.
        if (savedInstanceState == null && phaseFragment != null) {
            fragmentManager.beginTransaction().add(R.id.fragment, phaseFragment, "bookmark_fragment_phase3").commit();
        } else if (savedInstanceState == null) {
            // アピール画面セット
            final Fragment bookmarkFragment = BookmarkPhase3AppealFragment.newInstance("home", false);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment,
                    bookmarkFragment,
                    "bookmark_fragment_phase3_appeal");
            transaction.commit();

            // 同期フラグ初期化
            DomainRegistry.getInstance()
                    .getPreferenceRepositories()
                    .bookmark()
                    .setYidSyncStatus(BookmarkYidSyncStatus.NOT_APPROVAL);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Tracking pauses together with the activity, after super.onPause.
        getSmartSensorLogger().pause();

        disposables.clear();
    }

    @Override
    protected void onResume() {

        // Runs on every resume, including returns from other screens: tracking resumes and a
        // user-action log for the "favorite" screen is sent, all before super.onResume.
        getSmartSensorLogger().resume();

        DomainRegistry registry = DomainRegistry.getInstance();
        UserActionLogger logger = registry.getUserActionLogger();
        UserActionLogBuilder eventBuilder = new UserActionLogBuilder(registry);
        eventBuilder.setScreenName("favorite");
        logger.send(eventBuilder.build());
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
    public BookmarkTracking getScreen() {
        // Delegates to the logger, creating it first if needed.
        return getSmartSensorLogger().getScreen();
    }
}
