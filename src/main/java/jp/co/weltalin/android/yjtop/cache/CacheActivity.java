package jp.co.weltalin.android.yjtop.cache;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.aa;
import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.PermissionUtils;
import jp.co.weltalin.android.yjtop.common.ScreenTracker;
import jp.co.weltalin.android.yjtop.common.dialog.DialogListener;
import jp.co.weltalin.android.yjtop.common.voice.DefaultVoiceSearchHandler;
import jp.co.weltalin.android.yjtop.common.voice.VoiceSearchCallback;
import jp.co.weltalin.android.yjtop.common.voice.VoiceSearchHandler;
import jp.co.weltalin.android.yjtop.kisekae.LoginSession;
import jp.co.weltalin.android.yjtop.log.EmptyLogSession;
import jp.co.weltalin.android.yjtop.log.LogSession;
import jp.co.weltalin.android.yjtop.log.LogSessionFactory;
import jp.co.weltalin.android.yjtop.search.history.SearchHistory;
import jp.co.weltalin.android.yjtop.search.history.SearchPreferences;
import jp.co.weltalin.android.yjtop.util.FrCodeUtils;

/**
 * Shows one cached article in a fragment and offers voice search from the header.
 */
public class CacheActivity extends BaseActivity implements CacheHost, DialogListener {

    class SearchCallback implements VoiceSearchCallback {
        final CacheActivity activity;

        SearchCallback(CacheActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSearch(String query, String uttid) {
            // Logged before the history write and the browser launch.
            this.activity.articleSource.logSearch();
            boolean enabled = new SearchPreferences(this.activity).isHistoryEnabled();
            // The query is stored only when search history is enabled in preferences.
            if (enabled) {
                SearchHistory.getInstance(this.activity).add(query);
            }
            Uri.Builder builder = Uri.parse("http://search.weltalin.co.jp/search").buildUpon();
            builder.appendQueryParameter("uttid", uttid);
            builder.appendQueryParameter("fr", FrCodeUtils.getSearchFr(this.activity));
            builder.appendQueryParameter("ei", "UTF-8");
            builder.appendQueryParameter("p", query);
            BrowserActivity.start(this.activity, builder.build());
        }
    }

    private VoiceSearchHandler actionHandler;
    CacheArticleLogger articleSource;
    private LogSession session;
    private CacheHeaderView headerView;
    private ScreenTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = new ScreenTracker("topics");
        this.tracker.attach(this);
        aa manager = f();
        // The action bar's custom view must be a CacheHeaderView, or this cast throws.
        this.headerView = (CacheHeaderView) getActionBar().getCustomView();
        // Placeholder so articleSource always has a session. The real one is created in onResume.
        this.session = new EmptyLogSession();
        Intent intent = getIntent();
        String sec = intent.getStringExtra("topics_article_sec");
        this.articleSource = new CacheArticleLogger(this.session, sec);
        this.actionHandler = new DefaultVoiceSearchHandler(this);
        this.actionHandler.setCallback(createSearchCallback());
        // On recreation the saved fragment is restored, so the fragment is added only on first
        // creation to avoid duplicates.
        if (savedInstanceState == null) {
            String articleId = intent.getStringExtra("topics_article_id");
            long timestamp = intent.getLongExtra("topics_timestamp", 0L);
            manager.a().a(16908290, CacheFragment.newInstance(articleId, timestamp)).c();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new log session, which onPause finishes.
        this.session = LogSessionFactory.create(this, CacheArticleLogger.getPageParams());
        this.session.start();
        this.tracker.setLogSession(this.session);
        this.articleSource.setLogSession(this.session);
        LoginSession login = ((YJAApplication) getApplication()).getLoginSession();
        login.applyTo(findViewById(R.id.listRightCurtain));
        // The toggle is shown off whenever the login session is disabled, whatever isApplied
        // returns.
        this.headerView.setToggleState(login.isEnabled() ? login.isApplied() : false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.actionHandler.stop();
        this.tracker.detach(this);
        // The session is finished, then swapped for an empty one, so logging between pause and
        // resume goes nowhere.
        this.session.finish();
        this.session = new EmptyLogSession();
        this.articleSource.setLogSession(this.session);
    }

    /**
     * Picks the activity class by category. Null or unknown categories fall back to CacheActivity
     * itself.
     */
    public static void open(Activity activity, String articleId, String articleSec, String category, long timestamp) {
        Intent intent;
        if (TextUtils.equals(category, "computer")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivityComputer.class);
        } else if (TextUtils.equals(category, "domestic")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivityDomestic.class);
        } else if (TextUtils.equals(category, "economy")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivityEconomy.class);
        } else if (TextUtils.equals(category, "entertainment")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivityEntertainment.class);
        } else if (TextUtils.equals(category, "local")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivityLocal.class);
        } else if (TextUtils.equals(category, "science")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivityScience.class);
        } else if (TextUtils.equals(category, "sports")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivitySports.class);
        } else if (TextUtils.equals(category, "world")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivityWorld.class);
        } else if (TextUtils.equals(category, "top")) {
            intent = new Intent(activity.getApplicationContext(), CacheActivityNews.class);
        } else {
            intent = new Intent(activity.getApplicationContext(), CacheActivity.class);
        }
        intent.setFlags(67108864);
        intent.putExtra("topics_article_id", articleId);
        intent.putExtra("topics_article_sec", articleSec);
        intent.putExtra("topics_timestamp", timestamp);
        activity.startActivity(intent);
    }

    @Override
    public CacheArticleLogger getArticles() {
        return this.articleSource;
    }

    public static String getDefaultSection() {
        return "top";
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        // Only these two result codes are handled; any other is ignored.
        if (resultCode == -1) {
            this.tracker.onAccept(this, this.session);
        } else if (resultCode == -2) {
            this.tracker.onDecline(this.session);
        }
    }

    @Override
    public void onDialogDismiss(int requestCode, Bundle data) {
    }

    @Override
    public void checkAudioPermission() {
        if (!PermissionUtils.hasPermission(getApplicationContext(), "android.permission.RECORD_AUDIO")) {
            // Request code 0 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 0);
            return;
        }
        this.articleSource.logVoiceSearch();
        this.actionHandler.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        switch (requestCode) {
            case 0:
                // An empty result, as when the request is cancelled, counts as denied.
                if ((grantResults.length > 0 ? grantResults[0] : -1) == 0) {
                    granted = true;
                }
                if (granted) {
                    // Calls back in with the permission now held, so voice search starts.
                    checkAudioPermission();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private VoiceSearchCallback createSearchCallback() {
        return new SearchCallback(this);
    }
}
