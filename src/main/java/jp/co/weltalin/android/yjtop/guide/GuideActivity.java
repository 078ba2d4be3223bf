package jp.co.weltalin.android.yjtop.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.s;
import android.support.v4.view.ViewPager;
import android.support.v4.view.dk;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.stream.common.model.UserInfo;
import jp.co.weltalin.android.stream.common.request.ApiRequest;
import jp.co.weltalin.android.stream.common.request.ApiRequestBuilder;
import jp.co.weltalin.android.stream.common.ui.RequestQueueHolder;
import jp.co.weltalin.android.stream.common.volley.aa;
import jp.co.weltalin.android.stream.common.volley.q;
import jp.co.weltalin.android.stream.common.volley.u;
import jp.co.weltalin.android.stream.common.volley.v;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.FragmentPageAdapter;
import jp.co.weltalin.android.yjtop.home.BadgeStore;
import jp.co.weltalin.android.yjtop.logging.NullScreenLogger;
import jp.co.weltalin.android.yjtop.logging.ScreenLogger;
import jp.co.weltalin.android.yjtop.logging.ScreenLoggerFactory;
import jp.co.weltalin.android.yjtop.setting.ProgressDialogHelper;
import jp.co.weltalin.android.yjtop.setting.location.OptinRequestParams;
import jp.co.weltalin.android.yjtop.yconnect.YConnectAuthHeader;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;

/**
 * The guide pager holds a location page, plus a login page when not logged in. Going back from the
 * first page sends the task to the background. Going forward past the last page finishes the
 * guide.
 */
public class GuideActivity extends BaseActivity implements GuideNavigator {

    static final String TAG = GuideActivity.class.getSimpleName();

    /**
     * These screen parameters are handed to ScreenLoggerFactory on every resume.
     */
    private static final Map<String, String> PAGE_PARAMS = new HashMap<String, String>();

    static {
        PAGE_PARAMS.put("pagetype", "guide");
        PAGE_PARAMS.put("conttype", "frsttm");
    }

    ViewPager pager;
    private dk pageChangeListener;
    private FragmentPageAdapter tabAdapter;

    private ScreenLogger screenLogger;
    private GuidePageLogger pageLogger;

    /**
     * This is set when returning logged in for request code 1. The next onResume consumes it so
     * the login event is logged once.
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

        // screenLogger is never null: onResume, onPause and this line all assign a non-null value.
        screenLogger = new NullScreenLogger();

        initPager();
    }

    @Override
    public void onResume() {
        super.onResume();

        // このタイミングでログ送信に必要な画面情報を補完する
        screenLogger = ScreenLoggerFactory.create(this, PAGE_PARAMS);
        screenLogger.start();
        // pageLogger is created only here, so getPageLogger returns null before the first
        // onResume. onPause swaps its logger rather than discarding it.
        pageLogger = new GuidePageLogger(screenLogger);

        // onActivityResult runs before onResume, so a flag set there is seen here.
        if (returnedFromLogin) {
            logLoginTutorial();
            returnedFromLogin = false;
        }

        // The listener is attached only while resumed. Page changes while paused are neither
        // logged nor forwarded to the fragments.
        pager.setOnPageChangeListener(getPageChangeListener());

        // 現在の位置から表示されているフラグメントを探す
        s f = getFragmentAt(pager.getCurrentItem());

        if (f instanceof GuidePageLifecycle) {
            ((GuidePageLifecycle) f).onPageShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pager.setOnPageChangeListener(null);

        screenLogger.stop();
        // The replacement comes after stop, so calls between onPause and onResume don't reach the
        // stopped logger. pageLogger is given the same one.
        screenLogger = new NullScreenLogger();
        pageLogger.setScreenLogger(screenLogger);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Only a logged-in return for request code 1 does anything. A user still logged
                // out stays on the same page.
                if (YConnectLoginChecker.isLoggedIn((Context) this)) {
                    returnedFromLogin = true;
                    YConnectLoginChecker.updateLoginInfo(this, RequestQueueHolder.get());

                    BadgeStore badgeStore = new BadgeStore(getApplicationContext());
                    badgeStore.setNeedsUpdate(true);

                    OptinRequestParams optinRequestParams = new OptinRequestParams(getApplicationContext());
                    String requestToken = optinRequestParams.getRequestToken();
                    // With a request token, user info is fetched first and the page advances in
                    // its listeners, on success or error. Without one, the page advances right
                    // away.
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
     * On the first page this moves the task to the back instead of finishing, so the guide is
     * still there on return.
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

    private dk getPageChangeListener() {
        if (pageChangeListener != null) {
            return pageChangeListener;
        }

        pageChangeListener = new dk() {
            @Override
            public void b(int state) {
                // lastPage is captured only when a drag starts. That is how later selections tell
                // swipes apart from setCurrentItem calls.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    lastPage = pager.getCurrentItem();
                    userScrolling = true;
                }
            }

            @Override
            public void a(int position) {
                // 遷移元の画面を隠す
                // 非表示にするだけではなくライフサイクルを呼ぶ
                s departureFragment = getFragmentAt(lastPage);
                if (departureFragment instanceof GuidePageLifecycle) {
                    ((GuidePageLifecycle) departureFragment).onPageHidden();
                }

                // 遷移先の画面を表示させる
                s destinationFragment = getFragmentAt(position);
                if (destinationFragment instanceof GuidePageLifecycle) {
                    ((GuidePageLifecycle) destinationFragment).onPageShown();
                }

                // The direction is taken relative to lastPage. For programmatic moves, moveToPage
                // has already set lastPage to the page before the jump.
                if (position < lastPage) {
                    logPageChange("prev");
                } else {
                    logPageChange("next");
                }

                // This is reset so the next programmatic move is not logged as a swipe.
                userScrolling = false;
            }
        };

        return pageChangeListener;
    }

    private void logPageChange(String dir) {
        // Only swipes are logged. The logged class is the page being left.
        if (userScrolling) {
            final s fragment = getFragmentAt(lastPage);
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
        screenLogger.logEvent("login", params);
    }

    /**
     * Fragments are matched by class name, so each page class may appear only once in the adapter.
     * Returns null when no listed fragment has that class.
     */
    final s getFragmentAt(int position) {
        // 現在の画面スタックに存在するフラグメントを取得する
        List<s> fragments = f().f();
        // 該当フラグメント：クラス名が保持するクラス名の位置取得が一致するもの
        if (fragments != null) {
            for (s fragment : fragments) {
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
        // lastPage is updated here too, so the page-change handler hides the right fragment and
        // computes the direction.
        lastPage = pager.getCurrentItem();
        final int destinationPage = lastPage + operation;

        // With 2 pages: -1 sends the task back, 2 finishes the guide, and 0 or 1 is shown.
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
        // This is cleared before finish so startIfNeeded won't launch the guide again.
        onboardingState.setShouldShow(false);
        finish();
    }

    private void fetchUserInfo(final String requestToken) {
        // Both listeners dismiss the dialog under the same TAG, on success and on error.
        ProgressDialogHelper.show(f(), TAG, getString(R.string.loading_msg));
        String url = "https://secure.api.example/TopApp/v1/auth/userInfo";
        ApiRequest userInfoRequest = new ApiRequestBuilder(1, url, new YConnectAuthHeader(this))
            .setAccessToken(requestToken).setMode(1).setFormat("json")
            .setListener(createUserInfoListener()).setErrorListener(createUserInfoErrorListener()).build();
        getRequestQueue().a(userInfoRequest);
    }

    private v<UserInfo> createUserInfoListener() {
        return new v<UserInfo>() {
            @Override
            public void a(UserInfo userInfo) {
                ProgressDialogHelper.dismiss(f(), TAG);
                moveToPage(1);
            }
        };
    }

    private u createUserInfoErrorListener() {
        return new u() {
            @Override
            public void a(aa error) {
                ProgressDialogHelper.dismiss(f(), TAG);

                // 失敗した場合も次に遷移する
                moveToPage(1);
            }
        };
    }

    protected q getRequestQueue() {
        return RequestQueueHolder.get();
    }

    private FragmentPageAdapter createPagerAdapter() {
        tabAdapter = new FragmentPageAdapter(f());

        OptinRequestParams optinRequestParams = new OptinRequestParams(getApplicationContext());
        // Both the optin token and the request token must be non-empty for the LocationSet page.
        // If either is empty, the plain location page is used.
        String requestToken = optinRequestParams.getOptinToken();
        String requestToken2 = optinRequestParams.getRequestToken();

        if (TextUtils.isEmpty(requestToken) || TextUtils.isEmpty(requestToken2)) {
            tabAdapter.addPage(null, new LocationGuidePage(), LocationGuideFragment.class.getName());
        } else {
            tabAdapter.addPage(null, new LocationSetGuidePage(), LocationSetGuideFragment.class.getName());
        }

        // 未ログインの場合のみログインのページを加える
        if (!YConnectLoginChecker.isLoggedIn((Context) this)) {
            tabAdapter.addPage(null, new LoginGuidePage(), LoginGuideFragment.class.getName());
        }

        return tabAdapter;
    }

    /**
     * ガイドの表示が必要な場合に GuideActivity を起動する
     */
    public static void startIfNeeded(Activity requester) {
        OnboardingState state = new OnboardingState(requester);
        if (state.shouldShow()) {
            // 起動
            requester.startActivity(new Intent(requester, GuideActivity.class));
        }
    }
}
