/*
 * Shows a two-tab pager with a services tab and a pickup tab, and adds or removes a
 * ServiceFragment in the root content view as the login callbacks report the user's state. A
 * tracking session is built on every resume and swapped for an EmptyServiceSession on pause, so
 * getSession never returns null but only reaches a real session while resumed. Login uses request
 * code 10. A successful login refreshes the fragment, queues a login event for the next resume and
 * starts an auth request. That request's result sets the ymobile flag, stores it and refreshes the
 * fragment again. Fragments read the cache key, pickup, model and flag through the
 * ServiceListCallbacks methods.
 */
package jp.co.weltalin.android.yjtop.servicelist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.stream.common.net.ResultCallback;
import jp.co.weltalin.android.stream.common.request.RequestExecutor;
import jp.co.weltalin.android.stream.common.model.PickupItem;
import jp.co.weltalin.android.stream.common.model.ServerResult;
import jp.co.weltalin.android.stream.common.model.ServiceListModel;
import jp.co.weltalin.android.stream.common.ui.RequestQueueHolder;
import jp.co.weltalin.android.stream.common.volley.ApiError;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.common.BackPressHandler;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.HeaderView;
import jp.co.weltalin.android.yjtop.common.LoginStateListener;
import jp.co.weltalin.android.yjtop.common.PageTracker;
import jp.co.weltalin.android.yjtop.common.TabPagerAdapter;
import jp.co.weltalin.android.yjtop.common.callback.ServiceListCallbacks;
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout;
import jp.co.weltalin.android.yjtop.session.EmptyServiceSession;
import jp.co.weltalin.android.yjtop.session.PageModel;
import jp.co.weltalin.android.yjtop.session.ServiceSession;
import jp.co.weltalin.android.yjtop.session.ServiceSessionFactory;
import jp.co.weltalin.android.yjtop.ymobile.YmobileAuthRequest;
import jp.co.weltalin.android.yjtop.ymobile.YmobileStore;
import jp.co.weltalin.android.yjtop.servicelist.fragment.PickupTabFragment;
import jp.co.weltalin.android.yjtop.servicelist.fragment.ServiceFragment;
import jp.co.weltalin.android.yjtop.servicelist.fragment.ServiceTabFragment;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;
import jp.co.weltalin.android.yjtop.yconnect.YmobileAuthListener;

public class ServiceListActivity extends BaseActivity
    implements ServiceListCallbacks, LoginStateListener, DialogListener {

    private ViewPager viewPager;
    private String cacheKey;
    private boolean ymobile;
    private PageTracker tracker;
    /**
     * Package-visible and never null: onCreate and onPause assign an EmptyServiceSession, and
     * onResume replaces it with a started session.
     */
    ServiceSession session;
    private Menu menu;
    /**
     * Set after a successful login in onActivityResult, which Android calls before onResume, so
     * the login event goes to the real session created there.
     */
    private boolean needsRefresh;
    private PickupItem pickup;
    /**
     * Stays null until a fragment stores one through setModel; this activity only holds it for the
     * fragments.
     */
    private ServiceListModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new PageTracker("srclist");
        tracker.attach(this);
        setContentView(R.layout.activity_service_list);

        Intent intent = getIntent();
        cacheKey = intent.getStringExtra("cache_key");
        ymobile = intent.getBooleanExtra("is_ymobile", false);
        pickup = (PickupItem) intent.getSerializableExtra("appli_pickup");

        // Placeholder session so that the header, pager and fragments can call getSession before
        // the first onResume.
        session = new EmptyServiceSession();
        initHeader();
        initViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume builds a new session, so events sent while paused go to the empty session
        // and are not reported.
        session = ServiceSessionFactory.create(this, SessionConfig.get());
        session.start();

        tracker.attach(session);
        // Both tab models are bound, not only the visible one: the current tab first, then the
        // other tab.
        session.bindPage(getCurrentPageModel());
        session.bindPage(getOtherPageModel());

        // The flag is cleared after one send, so a login produces one event even if the activity
        // resumes again later.
        if (needsRefresh) {
            sendLoginTrack();
            needsRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detach comes before stop and the swap, so the tracker never holds a session that has
        // already been stopped.
        tracker.detach(session);
        session.stop();
        session = new EmptyServiceSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_service_list, menu);
        // Kept so that showLoggedInView can pick the click-log menu item; it stays null until
        // Android has built the options menu.
        this.menu = menu;
        return true;
    }

    @Override
    public void onBackPressed() {
        // A fragment that consumes the back press keeps the activity open; otherwise the activity
        // finishes.
        if (hasBackHandlingFragment()) {
            return;
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 matches the code passed by startLogin; other request codes are ignored here.
        if (requestCode == 10) {
            boolean isLoggedIn = YConnectLoginChecker.isLoggedIn((Context) this);
            if (isLoggedIn) {
                needsRefresh = true;
                // The fragment is refreshed only if it is already shown; when it is absent,
                // showServiceList below adds a new one.
                if (hasServiceFragment()) {
                    ServiceFragment serviceFragment = getServiceFragment();
                    serviceFragment.refresh();
                }
                requestYmobileAuth();
            }

            // Runs after every login result, even a cancelled one, so the login checker's cached
            // state matches the result.
            YConnectLoginChecker.refresh(this, RequestQueueHolder.get());
            // Checked after the refresh above, so a fragment that was already present is not added
            // a second time.
            if (isLoggedIn && !hasServiceFragment()) {
                showServiceList();
            }
        }
    }

    @Override
    public boolean isYmobile() {
        return ymobile;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public ServiceSession getSession() {
        return session;
    }

    @Override
    public ServiceListModel getModel() {
        return model;
    }

    @Override
    public void setModel(ServiceListModel model) {
        this.model = model;
    }

    @Override
    public void showLoggedOutView() {
        // The fragment is added only when absent, so repeated logged-out callbacks do not stack
        // fragments.
        if (!hasServiceFragment()) {
            showServiceList();
        }
    }

    @Override
    public void showLoggedInView() {
        if (hasServiceFragment()) {
            // Before the first options menu exists, the menu-item step is skipped and only the
            // fragment is removed.
            if (menu != null) {
                onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_click_log));
            }
            hideServiceList();
        }
    }

    @Override
    public void startLogin() {
        YConnectLoginChecker.startLogin(this, 10);
    }

    @Override
    public PickupItem getPickup() {
        return pickup;
    }

    @Override
    public void onBackClick() {
        if (hasBackHandlingFragment()) {
            return;
        }

        finish();
    }

    /**
     * A null result, used for auth errors, sets the flag to false without writing to YmobileStore;
     * a non-null result both sets the flag and stores it.
     */
    private void applyServerResult(ServerResult serverResult) {
        if (serverResult == null) {
            ymobile = false;
        } else {
            ymobile = serverResult.isYmobile;
            new YmobileStore(this).save(serverResult.isYmobile);
        }

        // The fragment is refreshed after the flag changes, so whatever it shows reflects the new
        // value.
        if (hasServiceFragment()) {
            getServiceFragment().refresh();
        }
    }

    private void initHeader() {
        // The action bar's custom view is assumed to be a HeaderView; the cast fails if the layout
        // provides another type.
        HeaderView headerView = (HeaderView) getSupportActionBar().getCustomView();
        headerView.setOnBackClickListener(this);
        headerView.setHeaderTitle(getString(R.string.gemini_header_all));
        ((YJAApplication) getApplication()).getHeaderRegistry().register(headerView);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.tab_content);
        TabPagerAdapter adapter = createPagerAdapter();
        viewPager.setAdapter(adapter);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tab_indicator);
        // The second argument is a raw resource id passed on to SlidingTabLayout as it stands.
        tabs.setTabViewResources(R.layout.tab_title, 2131624612);
        tabs.setDividerColors(android.support.v4.content.ContextCompat.getColor(this, R.color.tab_divider_color));
        // The pager must already have its adapter, so that the tab strip can read the page titles
        // from it.
        tabs.setViewPager(viewPager);
        tabs.setCurrentTabFontBold(true);
        tabs.setOnPageChangeListener(createPageChangeListener());
    }

    private void setHeaderTitleRes(int string) {
        HeaderView headerView = (HeaderView) getSupportActionBar().getCustomView();
        headerView.setHeaderTitle(getString(string));
    }

    private void showServiceList() {
        addServiceFragment();
        // The header title changes with the fragment: the icons title while it is shown, the
        // general title after hideServiceList.
        setHeaderTitleRes(R.string.gemini_header_aicons);
    }

    private void hideServiceList() {
        removeServiceFragment();
        setHeaderTitleRes(R.string.gemini_header_all);
    }

    private ServiceFragment getServiceFragment() {
        // Whatever fragment sits in the root content view is cast to ServiceFragment; null means
        // no fragment is shown.
        return (ServiceFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private boolean hasServiceFragment() {
        return getServiceFragment() != null;
    }

    private void addServiceFragment() {
        ServiceFragment fragment = new ServiceFragment();
        getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, fragment)
            .commit();
    }

    private void removeServiceFragment() {
        // Looks up the fragment again instead of taking it as a parameter. Callers check
        // hasServiceFragment first, because remove needs a fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        getSupportFragmentManager().beginTransaction()
            .remove(fragment)
            .commit();
    }

    private boolean hasBackHandlingFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments are tried in the order the manager returns them; the first one whose
        // handleBackPressed returns true stops the search.
        for (Fragment f : fragments) {
            if (f instanceof BackPressHandler && ((BackPressHandler)f).handleBackPressed()) {
                return true;
            }
        }

        return false;
    }

    private void sendLoginTrack() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fr", "svclist");
        session.sendEvent("login", params);
    }

    private void requestYmobileAuth() {
        // The base URL comes from the yjtop.authUrl system property, with a fixed default, and a
        // fixed auth path is appended to it.
        YmobileAuthRequest request = new YmobileAuthRequest(
                System.getProperty("yjtop.authUrl", "https://auth.example/") + "TopApp/v1/auth/ymobile",
                new YmobileAuthListener(this)
        );

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The SIM operator name is sent with the request; getSimOperatorName can return an empty
        // string when no SIM is present.
        request.setSimOperator(manager.getSimOperatorName());

        RequestExecutor
                .execute(RequestQueueHolder.get(), request)
                .listen(createAuthCallback());
    }

    private PageModel getCurrentPageModel() {
        return getPageModel(viewPager.getCurrentItem());
    }

    private PageModel getOtherPageModel() {
        // The pager has exactly two pages, so the other page of 0 is 1, and the other page of 1
        // (or any other value) is 0.
        return getPageModel((viewPager.getCurrentItem() == 0) ? 1 : 0);
    }

    private PageModel getPageModel(int position) {
        // Position 0 is the service tab and any other position is the pickup tab, matching the
        // order in createPagerAdapter.
        return position == 0 ? PageModels.getServiceModel() : PageModels.getPickupModel();
    }

    private TabPagerAdapter createPagerAdapter() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of the addPage calls fixes the page positions that getPageModel depends on.
        adapter.addPage(getString(R.string.service_tab_aicons), ServiceTabFragment::new);
        adapter.addPage(getString(R.string.service_tab_pickup), PickupTabFragment::new);
        return adapter;
    }

    private ViewPager.SimpleOnPageChangeListener createPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Ignores the position argument and binds the model that getOtherPageModel derives
                // from the pager's current item, passing null as the second argument.
                PageModel page = getOtherPageModel();
                session.bindPage(page, null);
            }
        };
    }

    private ResultCallback<ServerResult> createAuthCallback() {
        return new ResultCallback<ServerResult>() {
            @Override
            public void onPickupLoaded(ServerResult result) {
                applyServerResult(result);
            }

            @Override
            public void onPickupError(ApiError error) {
                applyServerResult(null);
            }
        };
    }

    /**
     * The extra keys here must match the ones onCreate reads; the pickup item has to be
     * Serializable.
     */
    public static void launch(Activity activity, String cacheKey, boolean ymobile, PickupItem pickup) {
        Intent intent = new Intent(activity, ServiceListActivity.class);
        intent.putExtra("cache_key", cacheKey);
        intent.putExtra("is_ymobile", ymobile);
        intent.putExtra("appli_pickup", pickup);
        activity.startActivity(intent);
    }

    @Override
    public void onDialogResult(int dialogId, int which, Bundle args) {
        // A positive answer attaches both the activity and the session to the tracker, and a
        // negative answer detaches the session; any other button changes nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            tracker.attach(this, session);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            tracker.detach(session);
        }
    }

    @Override
    public void onDialogShown(int dialogId, Bundle args) {
        // do nothing
    }
}
