/*
 * Hosts one article or video detail screen. onCreate checks the content id, service id and URL
 * base from the launching intent, then adds either a detail fragment or an ErrorFragment under the
 * tag "DetailFragment". Back presses, focus changes and finish are forwarded to that fragment when
 * it is a DetailFragmentBase. A lazily created SmartSensor session supplies the sensor config and
 * runs view logging, but only for valid content. When an article is ready, the page view goes
 * either to a finance log or to stored CP log counts that are then uploaded, and the single
 * disposable field tracks whichever request is pending.
 */
package jp.co.weltalin.android.yjtop.shannon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Map;

import io.reactivex.disposables.Disposable;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.bcookie.BcookieLoader;
import jp.co.weltalin.android.yjtop.application.pacific.PacificService;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger;
import jp.co.weltalin.android.yjtop.domain.model.CpLogData;
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle;
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CpLogPreferenceRepository;
import jp.co.weltalin.android.yjtop.application.pacific.CpLogService;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.pacific.DetailFragmentBase;
import jp.co.weltalin.android.yjtop.pacific.ErrorFragment;
import jp.co.weltalin.android.yjtop.pacific.ModuleHost;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.pacific.CpLogRequest;
import jp.co.weltalin.android.yjtop.search.SelectAndSearchView;
import jp.co.weltalin.android.yjtop.smartsensor.logger.EventLogger;
import jp.co.weltalin.android.yjtop.smartsensor.screen.ScreenProvider;
import jp.co.weltalin.android.yjtop.smartsensor.screen.module.SmartSensorConfig;

public class ArticleDetailActivity
        extends BaseActivity
        implements DetailScreen, ScreenProvider<SmartSensorConfig>, ModuleHost {

    /**
     * Supplies the event logger, the PacificService, the keyguard manager, the finance log
     * schedulers and the initial disposable. Every outside dependency used below comes through it,
     * except DomainRegistry and the AppSchedulers used by the CP log upload.
     */
    SmartSensorProvider smartSensorProvider = new DefaultSmartSensorProvider();

    /**
     * Set in onCreate. When false, an ErrorFragment is shown and view logging and action
     * logging are skipped.
     */
    private boolean isContentValid;

    private PacificService pacificService;

    /**
     * Set from the provider in onCreate, replaced by each new log request and disposed in onPause.
     * Because each log method disposes the old request before starting one, at most one log
     * request stays alive.
     */
    private Disposable disposable;

    /**
     * Null until the first call to getSmartSensorSession, so always read it through that method.
     */
    private EventLogger<SmartSensorConfig> smartSensorSession;

    /**
     * Turns a null bcookie from the sensor config into an empty string, so the upload request
     * never receives null.
     */
    private String getBcookieOrEmpty() {
        String bCookie = getSensorConfig().getUserInfo().getBcookie();
        return bCookie == null ? "" : bCookie;
    }

    /**
     * Finds the fragment added in onCreate by its tag. Returns null when nothing is attached yet
     * or when the tagged fragment is some other type.
     */
    private DetailFragmentBase findDetailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("DetailFragment");
        if (fragment instanceof DetailFragmentBase) {
            return (DetailFragmentBase) fragment;
        } else {
            return null;
        }
    }

    /**
     * Creates the event logger on the first call and returns that same instance afterwards. As a
     * result, attach, start, resume, view logging and getSensorConfig all share one session.
     */
    private EventLogger<SmartSensorConfig> getSmartSensorSession() {
        if (smartSensorSession == null) {
            smartSensorSession = smartSensorProvider.createEventLogger();
        }
        return smartSensorSession;
    }

    /**
     * Reads the remaining launch extras here: stream_click_time defaults to 0, and article_id or
     * article_start_from may be null. Video content goes to the video factory along with the
     * serialized detail_video extra; other content goes to the article factory along with the
     * clicked position.
     */
    private DetailFragmentBase createDetailFragment(
            String contentId,
            String serviceId,
            boolean isMovie,
            int clickedPosition) {
        String articleId = getIntent().getStringExtra("article_id");
        long streamClickTime = getIntent().getLongExtra("stream_click_time", 0);
        String articleStartFrom = getIntent().getStringExtra("article_start_from");
        if (isMovie) {
            return VideoDetailFragmentFactory.create(contentId, serviceId, articleId, streamClickTime, articleStartFrom, (DetailVideo) getIntent().getSerializableExtra("detail_video"));
        } else {
            return ArticleDetailFragmentFactory.create(contentId, serviceId, streamClickTime, articleStartFrom, clickedPosition);
        }
    }

    /**
     * Cancels any log request still pending, then sends the finance CP log on the provider's
     * schedulers. onErrorComplete turns a failure into plain completion, so the error-less
     * subscribe never sees an error. This needs disposable to have been set in onCreate.
     */
    private void sendFinanceLog(PacificArticle pacificArticle) {
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = new CpLogService(DomainRegistry.getInstance()).sendFinanceCpLog(pacificArticle)
                .subscribeOn(smartSensorProvider.getFinanceLogScheduler())
                .observeOn(smartSensorProvider.getFinanceLogCallbackScheduler())
                .onErrorComplete()
                .subscribe();

    }

    /**
     * Counts one page view for the article in the stored CP log map, then saves and uploads the
     * whole map. An article without a CpLog is ignored. A known article id has its pv incremented.
     * A new id is added with pv 1 only while the map holds fewer than 1000 entries, so once the
     * map reaches 1000 entries, new articles go uncounted.
     */
    private void recordCpLog(PacificArticle pacificArticle) {
        PacificArticle.CpLog cpLog = pacificArticle.getCpLog();
        if (cpLog == null) {
            return;
        }

        CpLogPreferenceRepository repository = DomainRegistry.getInstance().getPreferenceRepositories().cpLog();
        Map<String, CpLogData> pvLogs = repository.getCpLogs();

        if (!disposable.isDisposed()) {
            disposable.dispose();
        }

        if (pvLogs.containsKey(cpLog.getArticleId())) {
            pvLogs.get(cpLog.getArticleId()).pv++;
        } else if (pvLogs.size() < 1000) {
            CpLogData newsCpLogData = new CpLogData();
            newsCpLogData.articleId = cpLog.getArticleId();
            newsCpLogData.articleType = cpLog.getArticleType();
            newsCpLogData.pv = 1;
            pvLogs.put(cpLog.getArticleId(), newsCpLogData);
        }
        // Every entry at 20 or more drops back to 1, so saved counts stay between 1 and 19. For
        // example, an entry at pv 19 is incremented to 20 above and saved as 1.
        resetOverLimitPageViews(pvLogs, 20);
        // The counts are saved before the upload so they survive a failed request; uploadCpLog
        // clears the stored logs only when the request completes.
        repository.saveCpLogs(pvLogs);
        uploadCpLog(pvLogs);
    }

    /**
     * Falls back to an empty version name if the package manager cannot find this app's own
     * package.
     */
    private String getAppVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void finish() {
        // The detail fragment, when found, is notified before the normal finish runs.
        DetailFragmentBase fragment = findDetailFragment();
        if (fragment != null) {
            fragment.onActivityFinish();
        }
        super.finish();
    }

    /**
     * A new BcookieLoader is built on each call, so this value comes from DomainRegistry at call
     * time rather than from the sensor config used by getBcookieOrEmpty.
     */
    @Override
    public String getBcookieForLog() {
        BcookieLoader loader = new BcookieLoader(DomainRegistry.getInstance());
        return loader.getBcookie();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Hides the select-and-search view whenever an action mode, such as text selection, ends.
        SelectAndSearchView.hide(this);
    }

    @Override
    public void onBackPressed() {
        DetailFragmentBase fragment = findDetailFragment();
        // The detail fragment gets the first chance to consume the back press. The activity
        // handles it only when no such fragment exists or the fragment returns false. For launches
        // marked is_push, the home activity is started before the default back handling.
        if (fragment == null || !fragment.onBackPressed()) {
            if (getIntent().getBooleanExtra("is_push", false)) {
                HomeActivity.start(this);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail_activity);

        String contentId = getIntent().getStringExtra("content_id");
        String serviceId = getIntent().getStringExtra("service_id");
        boolean isMovie = getIntent().getBooleanExtra("is_video", false);
        int clickedPosition = getIntent().getIntExtra("clicked_position", -1);
        boolean isThemeModeOn = KisekaeSettings.getInstance().shouldApply();
        // The URL base comes from the video helper for is_video launches and from the article
        // helper otherwise, using the service id and the theme mode. Content counts as valid only
        // when the content id, the service id and this URL base are all non-empty.
        String urlBase = isMovie ? ShannonVideoHelper.getUrlBase(serviceId, isThemeModeOn) : ArticleUrlHelper.getUrlBase(serviceId, isThemeModeOn);
        isContentValid = !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(urlBase);
        if (isContentValid) {
            getSensorConfig().setUrlBase(urlBase);
        } else {
            android.util.Log.w("ArticleDetailActivity", "contentId or serviceId is invalid");
        }

        // The session and the disposable must be ready here, because onResume, onPause and both
        // log methods use them without null checks.
        getSmartSensorSession().attach(this);
        pacificService = smartSensorProvider.getPacificService();
        disposable = smartSensorProvider.createDisposable();

        // On recreation, the fragment manager restores the tagged fragment itself, so a fragment
        // is added only on first creation. Adding one again would put a second fragment under the
        // same tag.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Fragment fragment = isContentValid ? createDetailFragment(contentId, serviceId, isMovie, clickedPosition) : new ErrorFragment();
            transaction.add(R.id.detail_content, fragment, "DetailFragment");

            transaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending finance or CP log request. CP counts were already saved before their
        // upload started, so only the upload is lost. The view log is stopped only for valid
        // content, matching where onResume starts it.
        disposable.dispose();
        if (isContentValid) {
            getSmartSensorSession().stopViewLog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is started and resumed on every resume. Page params, the view log and the
        // user action log are produced only for valid content.
        getSmartSensorSession().start();
        getSmartSensorSession().resume();
        if (isContentValid) {
            boolean isVideo = getIntent().getBooleanExtra("is_video", false);
            getSensorConfig().setPageParams(getSensorConfig().buildPageParams(isVideo));
            getSmartSensorSession().startViewLog();

            UserActionLogger actionLogger = DomainRegistry.getInstance().getUserActionLogger();
            // The action log carries the content type (video or article), the service id, the
            // content id and the sensor config's log params.
            UserActionLogBuilder logEvent = new UserActionLogBuilder(DomainRegistry.getInstance()).contentType((isVideo ? ShannonContentType.VIDEO : ShannonContentType.ARTICLE).getValue());
            logEvent.serviceId(getIntent().getStringExtra("service_id"));
            logEvent.contentId(getIntent().getStringExtra("content_id"));
            actionLogger.send(logEvent.params(getSensorConfig().getLogParams()).build());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DetailFragmentBase fragment = findDetailFragment();
        if (fragment != null) {
            fragment.onWindowFocusChanged(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String getScreenName() {
        return "headline";
    }

    @Override
    public String getSearchEventFr() {
        return "pacific";
    }

    @Override
    public SearchFr.OriginService getOriginService() {
        return SearchFr.OriginService.ARTICLE_DETAIL;
    }

    @Override
    public SmartSensorConfig getSensorConfig() {
        // Always read from the shared session, which is created first if it does not exist yet.
        return getSmartSensorSession().getConfig();
    }

    @Override
    public void onArticleReady(PacificArticle article) {
        // Nothing is logged while the keyguard is locked.
        boolean isKeyguardLocked = smartSensorProvider.getKeyguardManager(this).isKeyguardLocked();
        if (isKeyguardLocked) return;

        // Only the service id "finance" goes to the finance log. Every other service id, including
        // a null one, goes to CP log counting.
        if (getIntent() != null && TextUtils.equals(getIntent().getStringExtra("service_id"), "finance")) {
            sendFinanceLog(article);
        } else {
            recordCpLog(article);
        }
    }

    /**
     * stream_click_time is stamped with the current time when the intent is built.
     * clicked_position is not set, so onCreate reads -1.
     */
    public static Intent createIntent(
            Context context,
            String contentId,
            String serviceId,
            String articleId,
            String articleStartFrom,
            boolean isVideo,
            DetailVideo detailVideo) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("article_id", articleId);
        intent.putExtra("stream_click_time", System.currentTimeMillis());
        intent.putExtra("article_start_from", articleStartFrom);
        intent.putExtra("is_video", isVideo);
        intent.putExtra("detail_video", detailVideo);
        return intent;
    }

    /**
     * Takes the same extras as the overload above, plus clicked_position, which reaches the
     * article fragment factory.
     */
    public static Intent createIntent(
            Context context,
            String contentId,
            String serviceId,
            String articleId,
            String articleStartFrom,
            boolean isVideo,
            DetailVideo detailVideo,
            int clickedPosition) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("article_id", articleId);
        intent.putExtra("stream_click_time", System.currentTimeMillis());
        intent.putExtra("article_start_from", articleStartFrom);
        intent.putExtra("is_video", isVideo);
        intent.putExtra("detail_video", detailVideo);
        intent.putExtra("clicked_position", clickedPosition);
        return intent;
    }

    public static Intent createIntent(
            Context context,
            String contentId,
            String serviceId,
            String articleStartFrom) {
        // Article-only shortcut: passes an empty article id, not a video, and no DetailVideo,
        // while clicked_position stays at -1.
        return createIntent(context, contentId, serviceId, "", articleStartFrom, false, null);
    }

    /**
     * Posts every stored entry, with the app version and the bcookie, on a background thread, and
     * replaces disposable with this request. Stored logs are cleared only when the request
     * completes. On failure, onErrorComplete swallows the error and the saved counts remain for
     * the next upload.
     */
    private void uploadCpLog(Map<String, CpLogData> pvLogs) {
        PacificService client = smartSensorProvider.getPacificService();
        CpLogRequest request = new CpLogRequest(pvLogs, getAppVersionName(), true);
        disposable = client.postCpLog("https://newsapp.api.example/v2/cplog", getBcookieOrEmpty(), request.toBody())
                .doOnComplete(() -> DomainRegistry.getInstance().getPreferenceRepositories().cpLog().clearCpLogs())
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Sets pv to 1 for every entry whose count has reached max, changing the values in place; the
     * map's keys and size stay the same.
     */
    private void resetOverLimitPageViews(Map<String, CpLogData> pvLogs, int max) {
        for (Map.Entry<String, CpLogData> pvLog : pvLogs.entrySet()) {
            CpLogData newsCpLogData = pvLog.getValue();
            if (newsCpLogData.pv >= max) {
                newsCpLogData.pv = 1;
            }
        }
    }
}
