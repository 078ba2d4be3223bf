/*
 * Drives page-level behaviour for the slide-search WebView on behalf of a BrowserLayout, reading
 * and writing its package-level fields directly. Page starts track the search query and keep app
 * login and browser cookie login in step by loading an authorization URI. Page finishes record
 * URL, title and history, inject the select-tag script and log the app out when the cookie shows a
 * logout. Link clicks are routed by scheme to other activities. HTTP auth and SSL errors are held
 * in the layout's handler fields while a separate activity asks the user.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.common.browser.YCBSettings;
import jp.co.weltalin.android.common.browser.YCBUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.provider.YJADataWebHistoryStore;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop2.provider.LookHardAtProvider;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.HttpAuthActivity;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.SslErrorActivity;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.SslErrorSerializable;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.VideoWhiteListManager;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;
import jp.co.weltalin.android.yjtop2.yconnect.DeleteTokenActivity;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;
import jp.co.weltalin.yconnect.sso.browsersync.BrowserSyncActivity;

public final class SlideSearchWebViewClient extends WebViewClient {

    final BrowserLayout layout;

    public SlideSearchWebViewClient(BrowserLayout layout) {
        this.layout = layout;
    }

    /**
     * Overridden with an empty body, so scale changes trigger nothing.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
    };

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // Refreshed at every start; the cookie-change check below needs a non-empty yid.
        layout.mYid = YJAYConnect.getYid();
        Uri uri = Uri.parse(url);
        if (BrowserLayout.PROTOCOL_HTTP.equals(uri.getScheme()) || BrowserLayout.PROTOCOL_HTTPS.equals(uri.getScheme())) {
            // 検索結果ページの場合は検索クエリを取得する
            if (url.contains(BrowserLayout.DOMAIN_YSEARCH) && !url.contains(BrowserLayout.DOMAIN_YSEARCH_WRS)) {
                // Applies to URLs that contain DOMAIN_YSEARCH but not DOMAIN_YSEARCH_WRS. Each +
                // becomes %20 before parsing so getQueryParameter returns spaces, for example
                // p=cat+food gives cat food.
                Matcher m = Pattern.compile("[+]").matcher(url);
                String decodeUrl = m.replaceAll("%20");
                Uri decodeUri = Uri.parse(decodeUrl);
                layout.mCurrentQuery = decodeUri.getQueryParameter("p");
            }
            // The bar is shown only for http and https loads, and onPageFinished hides it again.
            layout.mProgressBarOption.setVisibility(View.VISIBLE);
        }
        // ログイン処理を二重に行わないようフラグを管理する
        if (YJAYConnect.isLogin() || !CookieUtil.isLogin()) {
            layout.mRequestLoginFlag = true;
        }
        // Silent authorization starts when the cookie shows a login but the app does not, the URL
        // has neither login prefix, and no attempt is pending. The started URL becomes
        // mLoginDoneUrl, the flag drops to false, and the authorization URI built with none
        // replaces the load.
        if (!YJAYConnect.isLogin() && CookieUtil.isLogin()
                && !url.startsWith("https://login.weltalin.co.jp/config/login")
                && !url.startsWith("https://auth.login.weltalin.co.jp/yconnect") && layout.mRequestLoginFlag) {

            // yj-1xughの場合は何もしない
            if (url.startsWith("yj-1xugh")) {
                return;
            }

            layout.mLoginDoneUrl = url;
            layout.mRequestLoginFlag = false;
            Toast.makeText(layout.getContext(), R.string.logined_browser_future, Toast.LENGTH_LONG).show();
            // ログインURLを生成
            Uri loginUri = YJAYConnect.generateAuthorizationUri("none");
            // loginUriがnullの場合は何もしない
            if(loginUri == null) {
                return;
            }
            view.loadUrl(loginUri.toString());

            // Along with the authorization, the mail alarm is started and DataUpdaterService is
            // asked for section -102.
            YJAMailNotificationUtils.startAlarm();
            DataUpdaterService.performSectionId(-102);
        }
        // If the login cookie changed since the previous page start while a yid is known,
        // authorization runs again without checking mRequestLoginFlag, and section -10006 is
        // requested as well.
        if (!TextUtils.isEmpty(layout.mLastLcookie) && !TextUtils.isEmpty(layout.mYid) && !layout.mLastLcookie.equals(CookieUtil.getLCookie())) {
            // yj-1xughの場合は何もしない
            if (url.startsWith("yj-1xugh")) {
                return;
            }

            layout.mLoginDoneUrl = url;
            Toast.makeText(layout.getContext(), R.string.logined_browser_future, Toast.LENGTH_LONG).show();
            // ログインURLを生成
            Uri loginUri = YJAYConnect.generateAuthorizationUri("none");
            // loginUriがnullの場合は何もしない
            if(loginUri == null) {
                return;
            }
            view.loadUrl(loginUri.toString());
            YJAMailNotificationUtils.startAlarm();
            DataUpdaterService.performSectionId(-102);
            DataUpdaterService.performSectionId(-10006);
        }
        // Recorded after the checks so the next page start compares against this value. The title
        // is cleared until the page finishes.
        layout.mLastLcookie = CookieUtil.getLCookie();
        layout.mNavigatingUrl = url;
        layout.mNavigatingTitle = null;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        // Only http and https pages update state; about or data URLs leave the previous page's URL
        // and title in place.
        if (url.startsWith(BrowserLayout.HTTP) || url.startsWith(BrowserLayout.HTTPS)) {
            // Injected again on each finish because a new document does not keep listeners added
            // to the previous one.
            layout.setAddOnJavascript(view);
            layout.mCurrentUrl = url;
            layout.mCurrentTitle = view.getTitle();
            layout.mNavigatingUrl = layout.mCurrentUrl;
            layout.mNavigatingTitle = layout.mCurrentTitle;

            layout.mProgressBarOption.setVisibility(View.GONE);
            // Restores the refresh icon, so the next press of the reload button reloads instead of
            // stopping.
            layout.mReloadImageView.setImageResource(R.drawable.slide_search_refresh);
            if (!TextUtils.isEmpty(url)) {
                final String title = view.getTitle();
                final Bitmap favicon = view.getFavicon();
                // History and LookHardAtProvider are written off the UI thread with the values
                // captured here.
                YJABackgroundHandler.execute(new Runnable() {
                    @Override
                    public void run() {
                        YJADataWebHistoryStore.add(url, title, favicon);
                        LookHardAtProvider.addOrUpdate(url, title, favicon);
                    }
                });
            }
            // Logout also clears the mail article, notification, alarm and stored mobile data and
            // requests logged-out refreshes. The check runs again on each finished page.
            if (YJAYConnect.isLogin() && !CookieUtil.isLogin()) {
                // Cookie上はログアウトしている場合、トークンを破棄してログイン状態を解除する
                Intent i = new Intent(layout.getContext(), DeleteTokenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                layout.getContext().startActivity(i);

                UpsMailProvider.setUpsMailArticle(0);
                YJAMailNotificationUtils.cancelNotification();
                YJAMailNotificationUtils.stopAlarm();
                BrowserLayout.sPref.clearYmobile();
                DataUpdaterService.performQuriosityWithoutLogin(true);
                DataUpdaterService.performPushOptionLogout();
            }

        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells WebView this client handled the URL and it is not loaded. URLs that
        // reach super are loaded by WebView, because the default returns false.
        boolean ret = true;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The select-fix URL comes from the injected script; the last finished page is reopened
        // with open type 2, not the fix URL itself.
        if (scheme.equals(BrowserLayout.FIX_SCHEME)) {
            layout.startBrowserOpenActivity(layout.mCurrentUrl, 2);
        } else if (view != null && view.getUrl() != null && VideoWhiteListManager.isVideoWhiteList(uri.getAuthority())) {
            layout.startBrowserOpenActivity(url, 1);
        } else {
            if (BrowserLayout.MARKET.equals(scheme)) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    layout.startFileOpenActivity(i, 10);
                    return ret;
                } catch (Exception e) {
                }
            } else if (BrowserLayout.PROTOCOL_HTTPS.equals(scheme)
                    && uri.getQueryParameter(BrowserLayout.QUERY_PARAM_ID) != null
                    && uri.getQueryParameter(BrowserLayout.QUERY_PARAM_ID).length() > 0
                    && ((uri.getHost().equals(BrowserLayout.GOOGLE_PLAY_HOST) && uri.getPath().equals(BrowserLayout.GOOGLE_PLAY_PATH))
                    || (uri.getHost().equals(BrowserLayout.MARKET_HOST) && uri.getPath().equals(BrowserLayout.MARKET_PATH)))) {
                uri = Uri.parse(BrowserLayout.MARKET_URL.replace("{id}",
                        uri.getQueryParameter(BrowserLayout.QUERY_PARAM_ID)));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                layout.startFileOpenActivity(i, 10);
                return ret;
            } else if ("tel".equals(scheme)) {
                try {
                    // tel links open the dialer with the number filled in rather than placing the
                    // call.
                    Intent i = new Intent(Intent.ACTION_DIAL, uri);
                    layout.startFileOpenActivity(i, 10);
                    return ret;
                } catch (Exception e) {
                }
            } else if ("yj-1xugh".equals(scheme)) {
                // The yj-1xugh callback deletes the app tokens and refreshes the logged-out state
                // when YJAYConnect.isRequiredLogin(url) is true. Otherwise BrowserSyncActivity
                // gets the URI with request type 1. In both cases the page saved in mLoginDoneUrl
                // is loaded again.
                if (YJAYConnect.isRequiredLogin(url)) {
                    // ログアウト処理を行う
                    final Intent intent = new Intent(layout.getContext(), DeleteTokenActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    layout.getContext().startActivity(intent);
                    BrowserLayout.sPref.clearYmobile();
                    DataUpdaterService.performQuriosityWithoutLogin(true);
                    DataUpdaterService.performPushOptionLogout();
                } else {
                    // ログイン処理を行う
                    final Intent intent = new Intent(layout.getContext(), BrowserSyncActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("TYPE_FROM_REQUEST", 1);
                    intent.setData(uri);
                    layout.getContext().startActivity(intent);
                }
                if (!TextUtils.isEmpty(layout.mLoginDoneUrl)) {
                    view.loadUrl(layout.mLoginDoneUrl);
                }
                return ret;
            } else if (BrowserLayout.PROTOCOL_HTTP.equals(scheme) || BrowserLayout.PROTOCOL_HTTPS.equals(scheme)) {
                // A link to the login page whose .src is present and is not yconnect saves its
                // .done target, so the yj-1xugh step can return there; the link itself still loads
                // in WebView.
                String src = uri.getQueryParameter(".src");
                if (url.startsWith("https://login.weltalin.co.jp/config/login") && src != null && !src.equals("yconnect")) {
                    String done = uri.getQueryParameter(".done");
                    if (!TextUtils.isEmpty(done)) {
                        layout.mLoginDoneUrl = done;
                    }
                }
            } else if (!BrowserLayout.PROTOCOL_HTTP.equals(scheme) && !BrowserLayout.PROTOCOL_HTTPS.equals(scheme) && !BrowserLayout.ABOUT.equals(scheme)) {
                // Any other scheme except about is offered to an external app; if building the
                // intent throws, the URL falls through to super.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    layout.startFileOpenActivity(i, 10);
                    return ret;
                } catch (Exception e) {
                }
            }
            // Reached for http, https and about, and for market, tel and other schemes whose
            // intent step threw.
            ret = super.shouldOverrideUrlLoading(view, url);
        }
        return ret;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Acts only when no auth handler is already held by the layout.
        if (layout.httpAuthHandler == null) {
            final boolean isReuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();
            String username = null;
            String password = null;

            // Stored credentials are reused when the handler allows it,
            // YCBUtils.isUseReadPhoneState is false and the WebView returns a pair of exactly two
            // entries. If either value is null, the user is asked instead.
            if (!YCBUtils.isUseReadPhoneState() && isReuseHttpAuthUsernamePassword && view != null) {
                String[] h = view.getHttpAuthUsernamePassword(host, realm);
                if (h != null && h.length == 2) {
                    username = h[0];
                    password = h[1];
                }
            }

            if (username != null && password != null) {
                handler.proceed(username, password);
            } else {
                // HttpAuthActivity answers this handler; HomeButtonReceiver cancels it if system
                // dialogs close first.
                layout.httpAuthHandler = handler;

                Intent i = new Intent(layout.getContext(), HttpAuthActivity.class);
                i.putExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_HOST_NAME", host);
                i.putExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_REALM_NAME", realm);
                i.setAction(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                layout.getContext().startActivity(i);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Acts only when no SSL handler is already held. With security warnings on, the handler
        // waits while SslErrorActivity shows the error with the navigating URL and title; with
        // them off the load is cancelled outright.
        if (layout.sslErrorHandler == null) {
            YCBSettings settings = YCBSettings.getInstance();
            final boolean showWarning = settings.isShowSecurityWarnings();
            if (showWarning) {
                layout.sslErrorHandler = handler;
                SslErrorSerializable sslerr = new SslErrorSerializable(error, layout.mNavigatingUrl, layout.mNavigatingTitle);
                Intent i = new Intent(layout.getContext(), SslErrorActivity.class);
                i.putExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_ERROR_TYLE", sslerr);
                i.setAction(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                layout.getContext().startActivity(i);
            } else {
                handler.cancel();
            }
        }
    }

}
