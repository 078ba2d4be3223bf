/*
 * Runs the first-launch guide as a ViewPager of pages, which ends either by moving the task to the
 * back or by clearing the onboarding flag and finishing. createPagerAdapter fixes the page set in
 * onCreate: a location page chosen by whether both opt-in tokens exist, plus a login page only
 * when logged out. Back press and goToNextPage both go through moveToPage. A page-change listener
 * sends each page its hidden and shown callbacks and logs swipes. onResume installs an active
 * screen logger and onPause a screenless one, and pageLogger always writes to whichever is
 * current.
 */
package jp.co.weltalin.android.yjtop.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.stream.common.model.UserInfo;
import jp.co.weltalin.android.stream.common.request.ApiRequest;
import jp.co.weltalin.android.stream.common.request.ApiRequestBuilder;
import jp.co.weltalin.android.stream.common.ui.RequestQueueHolder;
import jp.co.weltalin.android.stream.common.volley.RequestQueue;
import jp.co.weltalin.android.stream.common.volley.ResponseErrorListener;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;
import jp.co.weltalin.android.stream.common.volley.VolleyError;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.TabPagerAdapter;
import jp.co.weltalin.android.yjtop.home.BadgeStore;
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl;
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment;
import jp.co.weltalin.android.yjtop.setting.location.OptinRequestParams;
import jp.co.weltalin.android.yjtop.yconnect.YConnectAuthHeader;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;

public class GuideActivity extends BaseActivity implements GuideNavigator {

    static final String TAG = GuideActivity.class.getSimpleName();

    /**
     * These screen parameters are handed to the screen logger on every resume.
     */
    private static final Map<String, String> PAGE_PARAMS = new HashMap<String, String>();

    static {
        PAGE_PARAMS.put("pagetype", "guide");
        PAGE_PARAMS.put("conttype", "frsttm");
    }

    ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabPagerAdapter tabAdapter;

    private ServiceLogger2<Screen> screenLogger;
    private GuidePageLogger pageLogger;

    /**
     * Set by a successful login result and consumed in the next onResume, so the login event is
     * sent once the new screen logger is active.
     */
    private boolean returnedFromLogin;

    // ページ移動を始める前の位置
    int lastPage;
    // ページ変更理由がユーザーのスクロール操作かアプリの制御
    boolean userScrolling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);

        // A screenless logger stands in until onResume installs one carrying PAGE_PARAMS.
        screenLogger = new ServiceLoggerImpl<>(null);

        initPager();
    }

    @Override
    public void onResume() {
        super.onResume();

        // このタイミングでログ送信に必要な画面情報を補完する
        screenLogger = new ServiceLoggerImpl<Screen>(new Screen() {
            @Override
            public Map<String, String> getParams() {
                return PAGE_PARAMS;
            }
        });
        screenLogger.resume();
        // A new GuidePageLogger is made on each resume; onPause repoints this same instance to the
        // screenless logger instead of replacing it.
        pageLogger = new GuidePageLogger(screenLogger);

        if (returnedFromLogin) {
            logLoginTutorial();
            returnedFromLogin = false;
        }

        // Attached only while resumed; getPageChangeListener reuses a single instance across
        // resumes.
        pager.setOnPageChangeListener(getPageChangeListener());

        // 現在の位置から表示されているフラグメントを探す
        Fragment f = getFragmentAt(pager.getCurrentItem());

        // Attaching the listener does not report the page already showing, so its shown callback
        // is sent here directly.
        if (f instanceof GuidePageLifecycle) {
            ((GuidePageLifecycle) f).onPageShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detached first, so page changes while paused run neither the lifecycle nor the logging
        // callbacks.
        pager.setOnPageChangeListener(null);

        screenLogger.pause();
        screenLogger = new ServiceLoggerImpl<>(null);
        pageLogger.setScreenLogger(screenLogger);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1 is the login flow; if the user is still logged out, the guide stays
            // on its current page.
            case 1:
                if (YConnectLoginChecker.isLoggedIn((Context) this)) {
                    returnedFromLogin = true;
                    YConnectLoginChecker.refresh(this, RequestQueueHolder.get());

                    BadgeStore badgeStore = new BadgeStore(getApplicationContext());
                    badgeStore.setNeedsUpdate(true);

                    OptinRequestParams optinRequestParams = new OptinRequestParams(getApplicationContext());
                    String requestToken = optinRequestParams.getRequestToken();
                    // With a request token, advancing waits for the user info request to succeed
                    // or fail; without one, the guide advances at once.
                    if (!TextUtils.isEmpty(requestToken)) {
                        fetchUserInfo(requestToken);
                    } else {
                        moveToPage(1);
                    }
                }

                break;

            default:
        }
    }

    /**
     * Back on the first page gives -1, which moveToPage turns into moving the task to the back
     * instead of finishing the guide.
     */
    @Override
    public void onBackPressed() {
        // スワイプ操作と同じ向きにする
        moveToPage(-1);
    }

    // ===== GuideNavigator =====

    @Override
    public void goToNextPage() {
        moveToPage(1);
    }

    @Override
    public GuidePageLogger getPageLogger() {
        return pageLogger;
    }

    // =====

    private void initPager() {
        pager = (ViewPager) findViewById(R.id.page_container);
        pager.setAdapter(createPagerAdapter());
    }

    private ViewPager.OnPageChangeListener getPageChangeListener() {
        if (pageChangeListener != null) {
            return pageChangeListener;
        }

        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a drag records the start page and marks the change as user-driven; settling
                // and idle states are ignored.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    lastPage = pager.getCurrentItem();
                    userScrolling = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // 遷移元の画面を隠す
                // 非表示にするだけではなくライフサイクルを呼ぶ
                Fragment departureFragment = getFragmentAt(lastPage);
                // Hiding the page at lastPage relies on it having been captured before the change,
                // by a drag start or by moveToPage.
                if (departureFragment instanceof GuidePageLifecycle) {
                    ((GuidePageLifecycle) departureFragment).onPageHidden();
                }

                // 遷移先の画面を表示させる
                Fragment destinationFragment = getFragmentAt(position);
                if (destinationFragment instanceof GuidePageLifecycle) {
                    ((GuidePageLifecycle) destinationFragment).onPageShown();
                }

                // Example: lastPage 1 and position 0 logs "prev"; a higher or equal position logs
                // "next".
                if (position < lastPage) {
                    logPageChange("prev");
                } else {
                    logPageChange("next");
                }

                userScrolling = false;
            }
        };

        return pageChangeListener;
    }

    private void logPageChange(String dir) {
        if (userScrolling) {
            // The page logged is the one being left, with the current login state and the
            // direction.
            final Fragment fragment = getFragmentAt(lastPage);
            if (fragment != null) {
                getPageLogger().logPageMove(fragment.getClass().getName(),
                        YConnectLoginChecker.isLoggedIn((Context) this), dir);
            }
        }
    }

    private void logLoginTutorial() {
        Map<String, String> params = new HashMap<String, String>();
        // 独自項目fr：tutorial
        params.put("fr", "tutorial");
        ServiceLogger2.send(new CustomEvent("login", params));
    }

    /**
     * Matches fragments by class name against the adapter's name for the position, returning the
     * first match. Returns null when the fragment list is null or the page's fragment is not yet
     * created.
     */
    final Fragment getFragmentAt(int position) {
        // 現在の画面スタックに存在するフラグメントを取得する
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // 該当フラグメント：クラス名が保持するクラス名の位置取得が一致するもの
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                String targetClassName = fragment.getClass().getName();
                String storeClassName = tabAdapter.getPageClassName(position);
                if (TextUtils.equals(targetClassName, storeClassName)) {
                    return fragment;
                }
            }
        }

        // 該当フラグメントが見つからなかった
        return null;
    }

    final void moveToPage(int operation) {
        lastPage = pager.getCurrentItem();
        // Example: with two pages, operation 1 on page 1 gives 2, which equals getCount and
        // finishes the guide; operation -1 on page 0 gives -1 and moves the task to the back.
        final int destinationPage = lastPage + operation;

        if (destinationPage < 0) {
            moveTaskToBack(true);
        } else if (destinationPage == tabAdapter.getCount()) {
            finishGuide();
        } else {
            pager.setCurrentItem(destinationPage);
        }
    }

    private void finishGuide() {
        // input パーツが hidden になっても keyboard が残存することがあるので明示的に呼び出す
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }

        OnboardingState onboardingState = new OnboardingState(getApplicationContext());
        // Clearing the flag stops startIfNeeded from showing the guide again.
        onboardingState.setShouldShow(false);
        finish();
    }

    private void fetchUserInfo(final String requestToken) {
        // The dialog is tagged with TAG so both response listeners can dismiss it by that tag.
        ProgressDialogFragment.show(getSupportFragmentManager(), TAG, getString(R.string.loading_msg));
        // The base URL can be overridden through the yjtop.authUrl system property.
        String url = System.getProperty("yjtop.authUrl", "https://secure.api.example/") + "TopApp/v1/auth/userInfo";
        ApiRequest userInfoRequest = new ApiRequestBuilder(1, url, new YConnectAuthHeader(this))
            .setAccessToken(requestToken).setMode(1).setFormat("json")
            .setListener(createUserInfoListener()).setErrorListener(createUserInfoErrorListener()).build();
        getRequestQueue().add(userInfoRequest);
    }

    private ResponseListener<UserInfo> createUserInfoListener() {
        return new ResponseListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo userInfo) {
                ProgressDialogFragment.dismiss(getSupportFragmentManager(), TAG);
                moveToPage(1);
            }
        };
    }

    private ResponseErrorListener createUserInfoErrorListener() {
        return new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogFragment.dismiss(getSupportFragmentManager(), TAG);

                // 失敗した場合も次に遷移する
                moveToPage(1);
            }
        };
    }

    /**
     * Requests are queued through this method, so a subclass can supply a different queue.
     */
    protected RequestQueue getRequestQueue() {
        return RequestQueueHolder.get();
    }

    private TabPagerAdapter createPagerAdapter() {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        OptinRequestParams optinRequestParams = new OptinRequestParams(getApplicationContext());
        String requestToken = optinRequestParams.getOptinToken();
        String requestToken2 = optinRequestParams.getRequestToken();

        // The set-location page is used only when both the opt-in token and the request token are
        // non-empty; if either is missing, the plain location page is used.
        if (TextUtils.isEmpty(requestToken) || TextUtils.isEmpty(requestToken2)) {
            tabAdapter.addPage(null, new LocationGuidePage(), LocationGuideFragment.class.getName());
        } else {
            tabAdapter.addPage(null, new LocationSetGuidePage(), LocationSetGuideFragment.class.getName());
        }

        // 未ログインの場合のみログインのページを加える
        if (!YConnectLoginChecker.isLoggedIn((Context) this)) {
            // Example: a logged-in user with both tokens gets a single page, so goToNextPage from
            // it finishes the guide immediately.
            tabAdapter.addPage(null, new LoginGuidePage(), LoginGuideFragment.class.getName());
        }

        return tabAdapter;
    }

    /**
     * ガイドの表示が必要な場合に GuideActivity を起動する
     */
    public static void startIfNeeded(Activity requester) {
        // Starts the guide only while the onboarding flag asks for it; finishGuide clears that
        // flag.
        OnboardingState state = new OnboardingState(requester);
        if (state.shouldShow()) {
            // 起動
            requester.startActivity(new Intent(requester, GuideActivity.class));
        }
    }
}
