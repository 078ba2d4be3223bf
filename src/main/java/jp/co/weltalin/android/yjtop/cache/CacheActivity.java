/*
 * Shows a cached article in a fragment and lets the user start a voice search from it. A
 * ServiceSession exists only between onResume and onPause; outside that window an
 * EmptyServiceSession takes its place. Each swap is pushed to both the PageTracker and the
 * CacheArticleLogger, so their logging follows the visible lifetime. Voice queries reach
 * SearchCallback, which logs, records history, builds a search URL and opens it in
 * BrowserActivity. open() chooses a category-specific subclass to launch. Microphone access is
 * requested before voice search starts, and the permission result loops back into the same check.
 */
package jp.co.weltalin.android.yjtop.cache;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.application.search.SearchService;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.PageTracker;
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment.DialogResultListener;
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.util.DateRequest;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.session.EmptyServiceSession;
import jp.co.weltalin.android.yjtop.session.ServiceSession;
import jp.co.weltalin.android.yjtop.voice.VoiceSearch;
import jp.co.weltalin.android.yjtop.voice.VoiceSearch.VoiceSearchCallback;

public class CacheActivity extends BaseActivity implements CacheHost, DialogResultListener {

    /**
     * Receives VoiceSearch results. Only a submitted query triggers a search; query changes and
     * dismissals return false.
     */
    class SearchCallback implements VoiceSearchCallback {
        final CacheActivity activity;

        SearchCallback(CacheActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQuerySubmitted(VoiceSearch voiceSearch, String query, Bundle voiceUiState) {
            // The built recognizer hands no utterance id.
            onSearch(query, "");
            return true;
        }

        @Override
        public boolean onQueryChanged(VoiceSearch voiceSearch, String query, Bundle voiceUiState) {
            return false;
        }

        @Override
        public boolean onDismissed(VoiceSearch voiceSearch, Bundle voiceUiState) {
            return false;
        }

        /**
         * Logs the search and stores it in history only when history is enabled, then opens the
         * results page. The history call is subscribed without handlers, so its outcome does not
         * affect the search.
         */
        public void onSearch(String query, String uttid) {
            this.activity.articleSource.logSearch();
            boolean enabled = DomainRegistry.getInstance().getPreferenceRepositories().search().isHistoryEnabled();
            if (enabled) {
                new SearchService(DomainRegistry.getInstance()).addHistory(query, new DateRequest(System.currentTimeMillis()))
                        .observeOn(AppSchedulers.mainThread()).subscribe();
            }
            // Parameters are appended in this order and encoded by Uri.Builder. For query "rain"
            // and uttid "", the query string ends with uttid=&fr=…&ei=UTF-8&p=rain.
            Uri.Builder builder = Uri.parse("https://search.weltalin.co.jp/search").buildUpon();
            builder.appendQueryParameter("uttid", uttid);
            builder.appendQueryParameter("fr", new SearchFr(DomainRegistry.getInstance()).getYjvoiceTpcacheParam());
            builder.appendQueryParameter("ei", "UTF-8");
            builder.appendQueryParameter("p", query);
            BrowserActivity.start(this.activity, builder.build());
        }
    }

    private VoiceSearch actionHandler;
    /**
     * Handed to CacheHost callers through getArticles. Its session is swapped on each resume and
     * pause.
     */
    CacheArticleLogger articleSource;
    /**
     * Never null: it holds an EmptyServiceSession outside the resumed state and a started
     * ServiceSession while resumed.
     */
    private ServiceSession session;
    private CacheHeaderView headerView;
    private PageTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = new PageTracker("topics");
        this.tracker.attach(this);
        FragmentManager manager = getSupportFragmentManager();
        // The action bar's custom view must be a CacheHeaderView, or this cast fails.
        this.headerView = (CacheHeaderView) getSupportActionBar().getCustomView();
        this.session = new EmptyServiceSession();
        Intent intent = getIntent();
        String sec = intent.getStringExtra("topics_article_sec");
        this.articleSource = new CacheArticleLogger(this.session, sec);
        this.actionHandler = new VoiceSearch(this, createSearchCallback());
        // Adds the fragment only on first creation, because after recreation the FragmentManager
        // restores it and adding it again would duplicate it. A missing timestamp extra becomes 0.
        if (savedInstanceState == null) {
            String articleId = intent.getStringExtra("topics_article_id");
            long timestamp = intent.getLongExtra("topics_timestamp", 0L);
            manager.beginTransaction().add(16908290, CacheFragment.newInstance(articleId, timestamp)).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh session is created and started on each resume, then handed to the tracker and
        // the logger so that logs from this visit share it.
        this.session = new ServiceSession(CacheArticleLogger.SPACE_ID);
        this.session.start();
        this.tracker.attach(this, this.session);
        this.articleSource.setLogSession(this.session);
        KisekaeSettings login = KisekaeSettings.getInstance();
        login.applyTo(findViewById(R.id.listRightCurtain));
        // The toggle is shown off whenever no theme is to be applied, whatever isApplied
        // returns.
        this.headerView.setToggleState(login.shouldApply() ? login.isApplied() : false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Order matters: the session is stopped only after the tracker detaches. It is then
        // replaced by an empty one, so logging between pause and resume does not go to the stopped
        // session.
        this.actionHandler.refreshScreen();
        this.tracker.detach(this);
        this.session.stop();
        this.session = new EmptyServiceSession();
        this.articleSource.setLogSession(this.session);
    }

    /**
     * Compares category with TextUtils.equals, so a null or unknown category opens CacheActivity
     * itself, while "top" opens CacheActivityNews. FLAG_ACTIVITY_CLEAR_TOP clears activities above
     * an existing instance of the chosen class in the task.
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
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("topics_article_id", articleId);
        intent.putExtra("topics_article_sec", articleSec);
        intent.putExtra("topics_timestamp", timestamp);
        activity.startActivity(intent);
    }

    @Override
    public CacheArticleLogger getArticles() {
        return this.articleSource;
    }

    /**
     * Passing this value as the category to open() selects CacheActivityNews.
     */
    public static String getDefaultSection() {
        return "top";
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        // requestCode is ignored. A positive answer reattaches the tracker with the current
        // session, a negative one detaches it, and any other result changes nothing.
        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
            this.tracker.attach(this, this.session);
        } else if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
            this.tracker.detach(this.session);
        }
    }

    @Override
    public void onDialogCancel(int requestCode, Bundle data) {
    }

    @Override
    public void checkAudioPermission() {
        // Without the permission, this requests it with code 0 and returns.
        // onRequestPermissionsResult calls back here after a grant, so logging and starting voice
        // search happen only once access exists.
        if (!PermissionUtils.hasPermissions(getApplicationContext(), new String[]{"android.permission.RECORD_AUDIO"})) {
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
                // An empty result array, as when the request is interrupted, maps to -1 and counts
                // as denied. A denial ends the flow without any message.
                if ((grantResults.length > 0 ? grantResults[0] : -1) == 0) {
                    granted = true;
                }
                if (granted) {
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
