/*
 * Activity that shows the theme download fragment, or its failure and notice fragments, full
 * screen in android.R.id.content, and is started through start with url, from and isVersionUp
 * extras. showFragment hands the intent extras to the new fragment only when the url is present
 * and parses, and otherwise sends the user to HomeActivity. When a download completes, a
 * version-up that left no theme applied shows the failure fragment. Any other result marks the
 * theme as changed, then either returns home or reports the applied theme and opens a completion
 * page in the browser.
 */
package jp.co.weltalin.android.yjtop.kisekae;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.home.HomeActivity;

public class KisekaeThemeDownloadActivity extends BaseActivity implements KisekaeThemeDownloadFragment.DownloadCallback,
        KisekaeThemeDownloadErrorFailedFragment.RetryListener,
        KisekaeThemeDownloadErrorFailedFragment.CloseListener,
        KisekaeThemeDownloadErrorNoticeFragment.NoticeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the FragmentManager restores the current fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            showFragment(new KisekaeThemeDownloadFragment());
        }
    }

    @Override
    public void showErrorDialog() {
        showFragment(new KisekaeThemeDownloadErrorFailedFragment());
    }

    @Override
    public void showNoticeDialog() {
        // Unlike showFragment, this neither checks the url nor passes any arguments to the notice
        // fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, new KisekaeThemeDownloadErrorNoticeFragment());
        ft.commit();
    }

    private void showFragment(Fragment fragment) {

        Bundle args = getIntent().getExtras();
        if (args != null && isValidUrl(args.getString("url"))) {
            fragment.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, fragment);
            ft.commit();
        } else {
            HomeActivity.start(this);
        }
    }

    private static Intent createIntent(Activity activity, String url, String from, boolean isVersionUp) {
        Intent intent = new Intent(activity, KisekaeThemeDownloadActivity.class);
        // NO_HISTORY keeps this screen out of the back stack once the user leaves it, and
        // SINGLE_TOP avoids a second copy when one is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        intent.putExtra("isVersionUp", isVersionUp);
        return intent;
    }

    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        // Null or empty strings are rejected; any other string is accepted unless parsing yields
        // Uri.EMPTY.
        return uri != null && uri != Uri.EMPTY;
    }

    public static void start(Activity activity, String url, String from, boolean isVersionUp) {
        activity.startActivity(createIntent(activity, url, from, isVersionUp));
    }

    @Override
    public void backToHome() {
        HomeActivity.start(this);
    }

    @Override
    public void onRetry() {
        showFragment(new KisekaeThemeDownloadFragment());
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onDownloadComplete(String themeId, String name, boolean isVersionUp, String from) {
        // A version-up download that left no theme applied counts as a failure.
        if (!KisekaeSettings.getInstance().isApplied() && isVersionUp) {
            showErrorDialog();
            return;
        }

        DomainRegistry.getInstance().getPreferenceRepositories().kisekae().setThemeChanged(true);

        if ("home".equals(from)) {
            backToHome();
        } else {
            ThemeAppliedNotifier.send(this);

            // The basic theme choice is recorded only on this non-home path.
            if ("0000_basic".equals(themeId)) {
                DomainRegistry.getInstance().getPreferenceRepositories().home().setBasicThemeSelected(true);
            }
            String url = "https://theme.example/gallery/done.html";

            Uri.Builder builder = Uri.parse(url).buildUpon();
            // The completion page receives the theme name as n and the id as themeId, both
            // URL-encoded by the builder.
            builder.appendQueryParameter("n", name);
            builder.appendQueryParameter("themeId", themeId);

            startActivity(BrowserIntents.createIntent(this, builder.build().toString()));
        }
    }
}
