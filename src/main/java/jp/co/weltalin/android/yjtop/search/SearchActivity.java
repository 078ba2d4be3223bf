/*
 * Hosts the search screen as an activity whose single fragment, picked from the category carried
 * in the intent, fills the content area. Static starters build intents for web searches, URL-based
 * searches, query searches and external launches, tagging each with origin ("from"), event and
 * origin-service extras before starting the activity with a popup animation, or with none when a
 * saved voice UI state is passed. onCreate reads the category and adds the fragment only on a
 * fresh start. onNewIntent either hands the new intent to the current fragment or swaps in a new
 * one when the fragment kind changes. A lazily created screen holder is bound, paused and resumed
 * with the lifecycle for screen logging.
 */
package jp.co.weltalin.android.yjtop.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.domain.search.Category;
import jp.co.weltalin.android.yjtop.servicelogger.event.WidgetEvents;
import jp.co.weltalin.android.yjtop.smartsensor.screen.search.SearchScreen;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.search.UrlQueries;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

public class SearchActivity extends BaseActivity implements ScreenProvider<SearchScreen> {

    /**
     * Created on first use by getScreenHolder, so read it through that method rather than
     * directly.
     */
    private ServiceLogger2<SearchScreen> screenHolder;

    /**
     * Supplies the screen holder and the current JIS code read in onResume.
     */
    protected SearchModule serviceLocator = new SearchModule();

    /**
     * Cached fragment, null until getSearchFragment first runs; onNewIntent overwrites it when the
     * fragment kind changes.
     */
    private SearchFragmentBase searchFragment;

    /**
     * Set in onCreate and onNewIntent; getSearchFragment reads it when it must build a fragment,
     * so it has to be set before that first call.
     */
    private Category category;

    /**
     * After recreation the fragment manager restores the fragment in android.R.id.content, so that
     * one is reused; a new fragment is built only when none is found, and it is not added here,
     * which callers do themselves.
     */
    private SearchFragmentBase getSearchFragment() {
        if (searchFragment == null) {
            Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (current instanceof SearchFragmentBase) {
                searchFragment = (SearchFragmentBase)current;
            } else {
                searchFragment = isCommonAssistCategory(category) ? new CommonAssistSearchFragment() : new NativeAssistSearchFragment();
            }
        }
        return searchFragment;
    }

    private boolean isCommonAssistCategory(Category category) {
        // WEB always maps to the common fragment, as does any category whose isSerpHeader is
        // false; a non-WEB category with isSerpHeader true maps to the native fragment.
        return category == Category.WEB || !category.isSerpHeader;
    }

    private ServiceLogger2<SearchScreen> getScreenHolder() {
        if (screenHolder == null) {
            screenHolder = serviceLocator.createScreenHolder();
        }
        return screenHolder;
    }

    /**
     * Chains to startWebSearchWithFr with an empty fr and then to startWebSearchWithBundle with no
     * saved state, so the popup animation is used.
     */
    public static void startWebSearch(Activity activity, String event, SearchFr.OriginService originService) {
        startWebSearchWithFr(activity, event, originService, "");
    }

    public static void startWebSearchWithFr(Activity activity, String event, SearchFr.OriginService originService, String fr) {
        startWebSearchWithBundle(activity, event, originService, fr, null);
    }

    public static void startWebSearchWithBundle(Activity activity, String event, SearchFr.OriginService originService, String fr, Bundle stateToRestore) {
        Intent intent = createSearchIntent(activity, Category.WEB);
        // The origin is stored as an enum ordinal and turned back into a From by readFromExtra and
        // SearchFragmentBase.getFromOf; event "browser" gives INTERNAL_BROWSER_SEARCH, any other
        // event gives INTERNAL.
        int from = TextUtils.equals(event, "browser") ?
                BrowserConsts.From.INTERNAL_BROWSER_SEARCH.ordinal() : BrowserConsts.From.INTERNAL.ordinal();
        intent.putExtra("from", from);
        // Read back as-is by SearchFragmentBase.getFr2.
        intent.putExtra("fr2", SearchFr.addCidPrefix(fr));
        intent.putExtra("event", event);
        intent.putExtra("from_service", originService.ordinal());
        if (stateToRestore != null) {
            intent.putExtra("EXTRA_VOICE_UI_TRANSITION", 0);
            intent.putExtra("EXTRA_VOICE_UI_STATE", stateToRestore);
        }
        activity.startActivity(intent);
        // A passed voice state gets zero enter and exit animations; otherwise the popup pair is
        // used.
        if (stateToRestore == null) {
            activity.overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }


    public static void startUrlSearch(Activity activity, String event, SearchFr.OriginService originService, String url, String redirectUrl, String beaconUrl) {
        startUrlSearchWithBundle(activity, event, originService, url, redirectUrl, beaconUrl, null, null);
    }

    public static void startUrlSearchWithBundle(Activity activity, String event, SearchFr.OriginService originService, String url,
                                                String redirectUrl, String beaconUrl, Bundle stateToRestore, String queryToRestore) {
        startUrlSearchFull(activity, event, originService, url, redirectUrl, beaconUrl, stateToRestore, queryToRestore, null);
    }

    public static void startUrlSearchFull(Activity activity, String event, SearchFr.OriginService originService, String url,
                                                String redirectUrl, String beaconUrl, Bundle stateToRestore, String queryToRestore, String browsingQuery) {
        // A null or empty url falls back to a plain web search with an empty fr, so the redirect,
        // beacon and browsing-query arguments are dropped.
        if (TextUtils.isEmpty(url)) {
            startWebSearchWithFr(activity, event, originService, "");
            return;
        }
        // The category comes from the URL, which decides whether the common or native fragment is
        // shown.
        Intent intent = createSearchIntent(activity, Category.fromUrl(url));
        intent.putExtra("from", BrowserConsts.From.INTERNAL_BROWSER_SEARCH.ordinal());
        intent.putExtra("event", event);
        intent.putExtra("from_service", originService.ordinal());
        // Precedence is explicit query, then voice state, then a query built from the url.
        // Example: queryToRestore "abc" with a state bundle puts only the query extra, yet the
        // animation below is still none because stateToRestore is non-null.
        if (queryToRestore != null) {
            intent.putExtra("query", queryToRestore);
        } else if (stateToRestore != null) {
            intent.putExtra("EXTRA_VOICE_UI_TRANSITION", 0);
            intent.putExtra("EXTRA_VOICE_UI_STATE", stateToRestore);
        } else {
            // The second argument is true when the user is not logged in.
            intent.putExtra("query", UrlQueries.build(url, !DomainRegistry.getInstance().getLoginService().isLoggedIn()));
        }
        intent.putExtra("redirect_url", redirectUrl);
        intent.putExtra("beacon_url", beaconUrl);
        intent.putExtra("browsing_query", browsingQuery);
        activity.startActivity(intent);
        if (stateToRestore == null) {
            activity.overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Unlike startWebSearchWithFr, no fr2 extra is set and the popup animation is always used.
     */
    public static void startWebSearchWithQuery(Activity activity, String event, SearchFr.OriginService originService, String query) {
        Intent intent = createSearchIntent(activity, Category.WEB);
        int from = TextUtils.equals(event, "browser") ?
                BrowserConsts.From.INTERNAL_BROWSER_SEARCH.ordinal() : BrowserConsts.From.INTERNAL.ordinal();
        intent.putExtra("from", from);
        intent.putExtra("event", event);
        intent.putExtra("from_service", originService.ordinal());
        intent.putExtra("query", query);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
    }

    public static void startExternalSearch(Activity activity, String event, SearchFr.OriginService originService) {
        activity.startActivity(createExternalIntent(activity, event, originService));
    }

    /**
     * Reads "from" from the activity's current intent, which onNewIntent replaces through
     * setIntent.
     */
    static BrowserConsts.From resolveFrom(SearchActivity activity) {
        return activity.readFromExtra();
    }

    /**
     * Builds the intent without starting it; the origin is always EXTERNAL. event must be non-null
     * because equals is called on it, and only "widget_voice" adds the open_voice flag.
     */
    public static Intent createExternalIntent(Context context, String event, SearchFr.OriginService originService) {
        Intent intent = createSearchIntent(context, Category.WEB);
        intent.putExtra("event", event);
        intent.putExtra("from_service", originService.ordinal());
        intent.putExtra("from", BrowserConsts.From.EXTERNAL.ordinal());
        if (event.equals("widget_voice")) {
            intent.putExtra("open_voice", true);
        }
        return intent;
    }

    static Intent createSearchIntent(Context context, Category category) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The category travels as its enum name and is read back with Category.fromName, falling
        // back to WEB.
        intent.putExtra("extra_category", category.name());
        return intent;
    }

    private BrowserConsts.From readFromExtra() {
        Intent intent = getIntent();
        BrowserConsts.From defaultVal = BrowserConsts.From.EXTERNAL;
        // A missing "from" extra reads as EXTERNAL, the same default handed to From.of.
        return BrowserConsts.From.of(intent.getIntExtra("from", defaultVal.ordinal()), defaultVal);
    }

    @Override
    public SearchScreen getScreen() {
        return getScreenHolder().getScreen();
    }

    /**
     * Only the two widget events are logged; any other or missing event is ignored. It runs for
     * the first intent and for every new one.
     */
    void handleWidgetEvent(Intent intent) {
        String event = intent.getStringExtra("event");
        if (TextUtils.equals(event, "widget_text")) {
            ServiceLogger2.log(WidgetEvents.textEvent());
        } else if (TextUtils.equals(event, "widget_voice")) {
            ServiceLogger2.log(WidgetEvents.voiceEvent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound before the fragment is created so screen logging is ready for it.
        getScreenHolder().bind(this);
        String name = getIntent().getStringExtra("extra_category");
        category = Category.fromName(name, Category.WEB);
        // On recreation the fragment manager restores the existing fragment, and adding another
        // would put a second one in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, getSearchFragment())
                    .commit();
        }
        handleWidgetEvent(getIntent());

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An external launch (or a missing "from") rebuilds the parent activity stack
                // declared for this activity before finishing, so back leads into the app;
                // internal launches just finish.
                if (resolveFrom(SearchActivity.this) == BrowserConsts.From.EXTERNAL) {
                    TaskStackBuilder.create(SearchActivity.this)
                            .addParentStack(SearchActivity.this)
                            .startActivities();
                }
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets later getIntent readers, both here and in the fragment
        // helpers, see the new extras.
        setIntent(intent);
        handleWidgetEvent(intent);
        String name = intent.getStringExtra("extra_category");
        Category newCategory = Category.fromName(name, Category.WEB);
        // Only the fragment kind is compared. Example: WEB to a category with isSerpHeader false
        // keeps the common fragment and forwards the intent; WEB to a non-WEB category with
        // isSerpHeader true replaces it with a native one.
        boolean reuseFragment = isCommonAssistCategory(category) == isCommonAssistCategory(newCategory);
        category = newCategory;
        if (reuseFragment) {
            getSearchFragment().onNewSearchIntent(intent);
        } else {
            // Assigned directly because the cached field is non-null and getSearchFragment would
            // return the old fragment.
            searchFragment = isCommonAssistCategory(newCategory) ? new CommonAssistSearchFragment() : new NativeAssistSearchFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, getSearchFragment())
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getScreenHolder().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getScreenHolder().resume();
        // The JIS code is re-read on each resume and pushed to the screen.
        String jisParams = serviceLocator.currentJis();
        getScreenHolder().getScreen().setJisCode(jisParams);

        DomainRegistry container = DomainRegistry.getInstance();
        // A user action log with screen name "search" is sent on each resume.
        container.getUserActionLogger().send(
                new UserActionLogBuilder(container)
                        .setScreenName("search")
                        .build()
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwarded to the fragment.
        getSearchFragment().onWindowFocusChanged(hasFocus);
    }
}
