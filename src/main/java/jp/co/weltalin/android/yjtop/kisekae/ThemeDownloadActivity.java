/*
 * Hosts the theme download flow in one container and swaps default, login and error fragments
 * through its listener callbacks. Callers launch it with start or startFromSuggest, which put the
 * URL in the intent data, add the "from" extra and set no-history and new-task flags. When a theme
 * is chosen, a theme that needs login shows the login fragment if the user is logged out.
 * Otherwise the download is recorded in BadgeStore, and the flow either goes home or opens a
 * completion page in the browser, sending an event beacon when launched from a suggestion.
 */
package jp.co.weltalin.android.yjtop.kisekae;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ak;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.browser.BrowserPrefs;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.home.BadgeStore;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yssens.YSSensBeaconer;

public class ThemeDownloadActivity extends BaseActivity implements ThemeChoiceListener, LoginFragmentListener, ErrorFragmentListener, DefaultFragmentListener, CloseListener, HomeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903085);

        final android.support.v4.app.aa manager = f();
        // The initial DefaultFragment is set up only when there is no saved state to restore.
        if (savedInstanceState == null) {
            manager.a().a(R.id.theme_download_container, new DefaultFragment()).c();
        }
    }

    @Override
    public void onThemeChosen(String themeId, String themeName, boolean login, String from) {
        final LoginSession session = ((YJAApplication) getApplication()).getLoginSession();
        // The session is refreshed before its logged-in state is read.
        session.update();
        // A theme that needs login asks for it first
        if (!session.isLoggedIn() && login) {
            showLoginFragment();
        } else {
            // The download is recorded before branching, so both the home path and the browser
            // path count it.
            new BadgeStore(this).setThemeDownloaded(true);
            if ("home".equals(from)) {
                openHome();
            } else {
                // Choosing the "0000_basic" theme also records the basic theme selection in
                // BrowserPrefs.
                if ("0000_basic".equals(themeId)) {
                    new BrowserPrefs(this).setBasicThemeSelected(true);
                }
                // Theme name and id are URI-encoded so they can travel safely as query parameters.
                BrowserActivity.start(this, "http://contents.theme-gallery.example/gallery/done.html?n=" + Uri.encode(themeName) + "&themeId=" + Uri.encode(themeId));
                // Only launches through startFromSuggest carry a non-empty "from_suggest" extra,
                // so only those send the beacon.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("from_suggest"))) {
                    sendBeacon();
                }
            }
        }
    }

    @Override
    public void showLoginFragment() {
        ak transaction = f().a();
        transaction.b(R.id.theme_download_container, new LoginFragment());
        transaction.c();
    }

    @Override
    public void showErrorFragment() {
        ak transaction = f().a();
        transaction.b(R.id.theme_download_container, new ErrorFragment());
        transaction.c();
    }

    @Override
    public void showDefaultFragment() {
        ak transaction = f().a();
        transaction.b(R.id.theme_download_container, new DefaultFragment());
        transaction.c();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void openHome() {
        HomeActivity.start(ThemeDownloadActivity.this);
    }

    public static void start(Activity context, String url, String from) {
        Intent intent = createIntent(context, url, from);
        // Starting from the application context works because createIntent sets
        // FLAG_ACTIVITY_NEW_TASK.
        context.getApplicationContext().startActivity(intent);
    }

    public static void startFromSuggest(Activity context, String url, String from, String suggestJson) {
        Intent intent = createIntent(context, url, from);
        intent.putExtra("from_suggest", suggestJson);
        context.getApplicationContext().startActivity(intent);
    }

    private static Intent createIntent(Activity context, String url, String from) {
        Intent intent = new Intent(context.getApplicationContext(), ThemeDownloadActivity.class);
        intent.setData(Uri.parse(url));
        // With NO_HISTORY the activity is not kept in the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", from);
        return intent;
    }

    protected void sendBeacon () {
        YSSensBeaconer beaconer = new YSSensBeaconer(this, "", "YOUR_SPACE_ID");
        HashMap<String, String> transitions = new HashMap<String, String>();
        // The "kisekae" event is sent with "fr" set to "notification".
        transitions.put("fr", "notification");
        beaconer.doEventBeacon("kisekae", transitions);
    }
}
