/*
 * Shows the favorites screen as a two-tab pager, bookmarks first and most visited second. It
 * reopens on the tab stored in FavoritesPrefs and stores the current tab again on every pause. A
 * ServiceLogger2, built lazily through presenterFactory, is bound in onCreate and follows the
 * activity's pause and resume. It logs a view of both tabs on resume and a click whenever a tab is
 * selected. A back press goes first to the current tab's fragment when that fragment is a
 * BackPressHandler; otherwise it falls through to the default handling.
 */
package jp.co.weltalin.android.yjtop.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BackPressHandler;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.TabPagerAdapter;
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.FavoritesPrefs;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkContainerFragment;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.MigrationDialogFragment;
import jp.co.weltalin.android.yjtop.favorites.mostvisited.MostVisitedFragment;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking;

public class FavoritesActivity extends BaseActivity implements ScreenProvider<BookmarkTracking> {

    /** Makes the screen's log; a test may hand in another before onCreate. */
    public interface PresenterFactory {
        /**
         * Called at most once per activity, by getPresenter, which caches the result.
         */
        ServiceLogger2<BookmarkTracking> create();
    }

    public static class DefaultPresenterFactory implements PresenterFactory {
        @Override
        public ServiceLogger2<BookmarkTracking> create() {
            return new ServiceLoggerImpl<>(new BookmarkTracking());
        }
    }

    /**
     * Read from the DomainRegistry singleton when the activity is constructed; it holds the tab
     * position kept between visits.
     */
    private final FavoritesPrefs favoritesPrefs = DomainRegistry.getInstance().getPreferenceRepositories().getFavoritesPrefs();

    /**
     * It can be replaced, but only before the first getPresenter call (onCreate or an earlier
     * getScreen), because the logger it makes is then cached for the activity's life.
     */
    protected PresenterFactory presenterFactory = new DefaultPresenterFactory();
    private ServiceLogger2<BookmarkTracking> presenter;

    private Toolbar toolbar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Stays empty until setupPages adds the two pages, so elsewhere a count of zero means the
     * pages are not set up yet.
     */
    private final TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    private final Disposable disposables = Disposables.empty();

    /**
     * Set when onResume finds no pages; setupPages then sends the tab view logs that onResume
     * skipped.
     */
    private boolean pendingRefresh;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FavoritesActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the bookmarks asking at once to save the device's bookmarks to the logged-in ID (the
     * home's migration appeal: the save is logged as asked for from "home").
     */
    public static void launchMigration(Activity activity) {
        Intent intent = new Intent(activity, FavoritesActivity.class);
        intent.putExtra("start_migration", true);
        activity.startActivity(intent);
    }

    /**
     * The title and url reach the bookmark tab through createBookmarkPage, which hands them to
     * BookmarkContainerFragment's arguments.
     */
    public static void startWithBookmark(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, FavoritesActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    public BookmarkTracking getScreen() {
        return getPresenter().getScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492898);

        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);

        // Bound before setupPages, so the logger is tied to this activity before any tab view or
        // click is logged.
        getPresenter().bind(FavoritesActivity.this);

        setupPages();

        // Shown only on first creation; after a recreation the fragment manager restores the
        // dialog itself, and showing it again would stack a second copy.
        if (savedInstanceState == null && getIntent().getBooleanExtra("start_migration", false)) {
            MigrationDialogFragment.show(getSupportFragmentManager(), "migration_dialog", 3, "home");
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (handleBackInTab()) {
                    return;
                }

                // Disabling this callback before dispatching again lets the press reach the next
                // enabled callback or the activity's default behaviour; if the callback stayed
                // enabled, the dispatch would come straight back here.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().pause();

        // Stores the tab shown now so that setupPages reopens it next time; for example, leaving
        // on most visited stores 1.
        if (viewPager.getAdapter() != null) {
            favoritesPrefs.setTabPosition(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().resume();

        DomainRegistry container = DomainRegistry.getInstance();
        // Sent on every resume, including the first one after onCreate.
        container.getUserActionLogger().send(
                new UserActionLogBuilder(container)
                        .setScreenName("favorite")
                        .build()
        );

        // Pages are not set up yet; the logs are sent once they are.
        if (pagerAdapter.getCount() == 0) {
            pendingRefresh = true;
            return;
        }

        refreshCounts();
    }

    private void setupPages() {
        setupToolbar(toolbar, true);

        tabLayout.setTabViewResources(2131493678, R.id.tab_item_title);
        tabLayout.setDividerColors(ContextCompat.getColor(this, 2131100597));

        // Page order matters: onPageSelected reads position 0 as the bookmark tab and every other
        // position as most visited. Pages are given as factories, so the adapter creates the
        // fragments itself.
        pagerAdapter.addPage(getString(2131886557), this::createBookmarkPage);
        pagerAdapter.addPage(getString(2131886558), new MostVisitedFragment.MostVisitedFragmentFactory());

        // The adapter is attached only after both pages are added and before setCurrentItem, so
        // the stored position refers to an existing page.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(favoritesPrefs.getTabPosition());

        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(createPageChangeListener());

        if (pendingRefresh) {
            refreshCounts();
        }
    }

    private Fragment createBookmarkPage() {
        return BookmarkContainerFragment.newInstance(getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change in swipe state closes an open overflow menu, so it does not stay over
                // the next page.
                if (toolbar.isOverflowMenuShowing()) {
                    toolbar.hideOverflowMenu();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 logs a click on the bookmark tab link; any other position, with two
                // pages only 1, logs the most-visited tab link.
                getPresenter().logClick((position == 0)
                        ? getScreen().getTabClickLinks().bookmarkTab()
                        : getScreen().getTabClickLinks().mostVisitedTab());
            }
        };
    }

    /**
     * Returns true only when the current page's fragment is a BackPressHandler that consumed the
     * press. It returns false when there are no pages, which sends the press on to the default
     * handling.
     */
    private boolean handleBackInTab() {

        if (pagerAdapter.getCount() == 0) {
            return false;
        }

        Fragment currentFragment = pagerAdapter.getFragment(viewPager, viewPager.getCurrentItem());

        return currentFragment instanceof BackPressHandler
                && ((BackPressHandler) currentFragment).handleBackPressed();
    }

    /**
     * Logs a view of both tab links at once, whichever tab is showing.
     */
    private void refreshCounts() {
        getPresenter().logView(getScreen().getTabViewLinks().bookmarkTab());
        getPresenter().logView(getScreen().getTabViewLinks().mostVisitedTab());
    }

    /**
     * Created on first use, whether from onCreate, getScreen or a listener, and then reused, so
     * the factory in place at that moment decides which logger is made.
     */
    private ServiceLogger2<BookmarkTracking> getPresenter() {
        if (presenter == null) {
            presenter = presenterFactory.create();
        }
        return presenter;
    }
}
