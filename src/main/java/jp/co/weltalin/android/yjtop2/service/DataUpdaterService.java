/*
 * Turns refresh requests into jobs on TaskQueueManager. The public perform methods only wrap their
 * arguments in one of the numbered Runnable classes and pass it to YJABackgroundHandler.execute.
 * The Runnable's run then calls the static start methods here, and each builds a job with a fresh
 * id list and a file name and hands it to TaskQueueManager.enque. Several start methods enqueue
 * only when a condition holds, read from preferences, WeatherProvider, QuriosityProvider or the
 * login state. All mediafeed requests pass through one filter: ids below 1 are dropped, 27 goes to
 * a separate loco gourmet job, and the rest are deduplicated into one JobMediafeed.
 */
package jp.co.weltalin.android.yjtop2.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.toptab.home.service.job.JobAuctions;
import jp.co.weltalin.android.toptab.home.service.job.JobShopping;
import jp.co.weltalin.android.toptab.media.service.job.JobFinance;
import jp.co.weltalin.android.toptab.media.service.job.JobPhotoNews;
import jp.co.weltalin.android.toptab.media.service.job.JobPickupRanking;
import jp.co.weltalin.android.toptab.media.service.job.JobPickupRankingRealTime;
import jp.co.weltalin.android.toptab.media.service.job.JobTopLink;
import jp.co.weltalin.android.toptab.media.service.job.JobVideoTopics;
import jp.co.weltalin.android.toptab.media.service.job.JobYConnectQuriosity;
import jp.co.weltalin.android.toptab.media.ui.PickupRankingRealTimeUtil;
import jp.co.weltalin.android.toptab.pim.service.job.JobNPBGame;
import jp.co.weltalin.android.toptab.pim.service.job.JobNPBTeam;
import jp.co.weltalin.android.toptab.pim.service.job.JobPointBalance;
import jp.co.weltalin.android.toptab.pim.service.job.ToptabJobWeather;
import jp.co.weltalin.android.toptab.pim.service.job.ToptabJobWeatherBackground;
import jp.co.weltalin.android.yjtop.YJAConstants;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop2.model.EditContentItem;
import jp.co.weltalin.android.yjtop2.provider.EditContentDataProvider;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.service.job.JobBookmark;
import jp.co.weltalin.android.yjtop2.service.job.JobBuzzword;
import jp.co.weltalin.android.yjtop2.service.job.JobFortune;
import jp.co.weltalin.android.yjtop2.service.job.JobLookHardAt;
import jp.co.weltalin.android.yjtop2.service.job.JobMediafeed;
import jp.co.weltalin.android.yjtop2.service.job.JobMediafeedForLocoGourmet;
import jp.co.weltalin.android.yjtop2.service.job.JobPushActiveTime;
import jp.co.weltalin.android.yjtop2.service.job.JobPushOptin;
import jp.co.weltalin.android.yjtop2.service.job.JobPushRegisterDevice;
import jp.co.weltalin.android.yjtop2.service.job.JobPushToken;
import jp.co.weltalin.android.yjtop2.service.job.JobQuriosity;
import jp.co.weltalin.android.yjtop2.service.job.JobReadItLater;
import jp.co.weltalin.android.yjtop2.service.job.JobTopappCloseup;
import jp.co.weltalin.android.yjtop2.service.job.JobTopappNotice;
import jp.co.weltalin.android.yjtop2.service.job.JobTopappPicup;
import jp.co.weltalin.android.yjtop2.service.job.JobTopappServiceContent;
import jp.co.weltalin.android.yjtop2.service.job.JobUpsMail;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * Holds only static members and is never instantiated in this code; the numbered Runnable classes
 * in this package call its package-private start methods.
 */
public class DataUpdaterService {

    private static final String TAG = DataUpdaterService.class.getSimpleName();
    /**
     * Read once at class initialization and shared by startCurrentContent, startOtherContent,
     * startFortune and startNPBGame, which branch on the stored values.
     */
    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    /**
     * ナビゲーションメニューに表示するアップスメールの情報のタスクを接続上にキューイングする.
     */
    static void startUpsMail() {
        // Each start method builds its own one-element id list, so no two jobs share a list. The
        // id matches the case that routes to this method in the section switches.
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-102));
        TaskQueueManager.enque(new JobUpsMail(ids, "ups_mail.xml"));
    }

    /**
     * ナビゲーションメニューに表示するアプリからのお知らせの情報のタスクを接続上にキューイングする.
     */
    static void startTopappNotice() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-903));
        TaskQueueManager.enque(new JobTopappNotice(ids, "notice.json"));
    }

    /**
     * ナビゲーションメニューに歯車アイコンを表示するためのタスクを接続上にキューイングする.
     */
    static void startTopappCloseup() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-901));
        TaskQueueManager.enque(new JobTopappCloseup(ids, "closeup.json"));
    }

    /**
     * マイフリックに表示する「このサービスはいかがですか？」を更新するタスクを接続上にキューイングする.
     */
    static void startTopappPicup() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-904));
        TaskQueueManager.enque(new JobTopappPicup(ids, "picup.json"));
    }

    /**
     * マイフリックに表示するコンテンツを更新するタスクを接続上にキューイングする.
     */
    static void startTopappServiceContent() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-902));
        // Called from three places: the -902 case, startCurrentContent and startOtherContent.
        TaskQueueManager.enque(new JobTopappServiceContent(ids,
                "service_content.json"));
    }

    /**
     * LOOK HARD AT のタスクを接続上にキューイングする.
     */
    static void startLookHardAt() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-406));
        TaskQueueManager.enque(new JobLookHardAt(ids, "look_hard_at.xml"));
    }

    /**
     * 現在選択されているマイフリックコンテンツ情報の更新タスクを接続上にキューイングする.
     */
    public static final void startCurrentContent() {
        // Reads the stored selection on each call. Only -401 enqueues here, the exact opposite of
        // the check in startOtherContent.
        final int id = sPref.getContentTabSelectedSectionId();

        if (id == -401) {
            startTopappServiceContent();
        }
    }

    /**
     * 現在選択されているマイフリックコンテンツ以外の情報との更新タスクを接続上にキューイングする.
     */
    public static final void startOtherContent() {
        final int id = sPref.getContentTabSelectedSectionId();

        // Example: a stored -401 enqueues nothing here but does in startCurrentContent; a stored
        // -402 or any other value enqueues here instead.
        if (id != -401) {
            if (id == -402) {
                startTopappServiceContent();
            } else {
                startTopappServiceContent();
            }
        }
    }

    /**
     * Readitlater のタスクを接続上にキューイングする.
     */
    static void startReadItLater() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-301));
        TaskQueueManager.enque(new JobReadItLater(ids, "read_it_later.xml"));
    }

    /**
     * ブックマークのタスクを接続上にキューイングする.
     */
    static void startBookmark() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-302));
        // Unlike the other jobs, this one gets null instead of a file name.
        TaskQueueManager.enque(new JobBookmark(ids, null));
    }

    /**
     * バズワードのタスクを接続上にキューイングする.
     */
    private static void startBuzzWord() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-801));
        TaskQueueManager.enque(new JobBuzzword(ids, "buzz.json"));
    }

    /**
     * Quriosity のタスクを接続上にキューイングする.
     * 
     * @param forced
     *            true ならば通信を強制する.
     */
    static void startQuriosity(boolean forced) {
        // The login state picks the job class: JobYConnectQuriosity when logged in, JobQuriosity
        // otherwise. Both use -805 and quriosity.json and make the same two provider checks.
        if (YJAYConnect.isLogin()) {
            startQuriosityWithLogin(forced);

        } else {
            startQuriosityWithoutLogin(forced);
        }
    }

    private static void startQuriosityWithLogin(boolean forced) {
        // Both checks must pass; if Quriosity is disabled, or isNoQuriosityDevice returns true,
        // nothing is enqueued.
        if (QuriosityProvider.isQuriosityEnable()) {
            if (!QuriosityProvider.isNoQuriosityDevice()) {
                final List<Integer> ids = new ArrayList<Integer>();
                ids.add(Integer.valueOf(-805));
                TaskQueueManager.enque(new JobYConnectQuriosity(ids, "quriosity.json",
                        forced));
            }
        }
    }

    /**
     * Quriosity のタスクを接続上にキューイングする.
     * 
     * @param forced
     *            true ならば通信を強制する.
     */
    static void startQuriosityWithoutLogin(boolean forced) {
        // Package-private so DataUpdaterService$15 can call it directly; that path uses
        // JobQuriosity even when the user is logged in.
        if (QuriosityProvider.isQuriosityEnable()) {
            if (!QuriosityProvider.isNoQuriosityDevice()) {
                final List<Integer> ids = new ArrayList<Integer>();
                ids.add(Integer.valueOf(-805));
                TaskQueueManager.enque(new JobQuriosity(ids, "quriosity.json", forced));
            }
        }
    }

    /**
     * Fortune のタスクを接続上にキューイングする.
     */
    static void startFortune() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-103));
        // The job is built before the check, so when getFortuneAc() is 0 or negative it is created
        // and then left unqueued.
        final JobFortune job = new JobFortune(ids, "fortune.xml");
        if (sPref.getFortuneAc() > 0) {
            TaskQueueManager.enque(job);
        }
    }

    /**
     * Weather のタスクを接続上にキューイングする.
     */
    static void startWeather() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-101));
        // Skips the job when the stored latitude is exactly 0.0; any other value, negative ones
        // included, enqueues it.
        if (WeatherProvider.getWeatherSetting().lat != 0.0) {
            TaskQueueManager.enque(new ToptabJobWeather(ids, "weather.xml"));
        }
    }

    /**
     * バックグラウンド処理中にWeather のタスクを接続上にキューイングする.
     */
    static void startWeatherInBackground() {
        // Same id, file name and latitude check as startWeather; only the job class differs.
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-101));
        if (WeatherProvider.getWeatherSetting().lat != 0.0) {
            TaskQueueManager.enque(new ToptabJobWeatherBackground(ids,
                    "weather.xml"));
        }
    }

    /**
     * Toplink のタスクを接続上にキューイングする.
     */
    static void startTopLink() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-10008));
        final JobTopLink job = new JobTopLink(ids, "toplink.xml");
        TaskQueueManager.enque(job);
    }

    /**
     * Ponita のタスクを接続上にキューイングする.
     */
    static void startPoint() {
        final List<Integer> ids = new ArrayList<Integer>();
        // Autoboxing here gives the same Integer that Integer.valueOf gives in the other methods.
        ids.add(-10006);
        final JobPointBalance job = new JobPointBalance(ids, "point_balance.json");
        TaskQueueManager.enque(job);
    }

    /**
     * Pick up ranking のタスクを接続上にキューイングする.
     */
    static void startPickUpRanking() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(-10005);
        // PickupRankingRealTimeUtil decides the job class on each call. Both kinds get -10005 and
        // the same file name, so callers need not know which one runs.
        TaskQueueManager.enque(PickupRankingRealTimeUtil.usePickupRankingRealTime() ?
                new JobPickupRankingRealTime(ids, "pickup_ranking.json") :
                new JobPickupRanking(ids, "pickup_ranking.json"));
    }

    /**
     * Shopping のタスクを接続上にキューイングする.
     */
    static void startShopping() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-10003));
        final JobShopping job = new JobShopping(ids, "shopping.xml");
        TaskQueueManager.enque(job);
    }

    /**
     * Auction のタスクを接続上にキューイングする.
     */
    static void startAuction() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(-10004);
        final JobAuctions job = new JobAuctions(ids, "auction.xml");
        TaskQueueManager.enque(job);
    }

    /**
     * Video topics のタスクを接続上にキューイングする.
     */
    static void startVideoTopics() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-10002));
        final JobVideoTopics job = new JobVideoTopics(ids, "video_topics.xml");
        TaskQueueManager.enque(job);
    }

    /**
     * Finance のタスクを接続上にキューイングする.
     */
    static void startFinance() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(-10001));
        final JobFinance job = new JobFinance(ids, "finance.xml");
        TaskQueueManager.enque(job);
    }

    /**
     * Photo news のタスクを接続上にキューイングする.
     */
    static void startPhotoNews() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(-10009);
        final JobPhotoNews job = new JobPhotoNews(ids, "photo_news.xml");
        TaskQueueManager.enque(job);
    }

    /**
     * NPB Team List のタスクを接続上にキューイングする.
     * 
     * @param central
     *            true の場合、セントラル、false の場合パシフィックのファイルを取得する.
     */
    static void startNPBTeam(boolean central) {
        // Example: central true gives -10010 with npb_central_team_list.xml, and false gives
        // -10011 with npb_pacific_team_list.xml, matching the two NPB team cases in the section
        // switches.
        final int sectionId = central ? -10010
                : -10011;
        final String filename = central ? "npb_central_team_list.xml"
                : "npb_pacific_team_list.xml";

        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(sectionId);
        final JobNPBTeam job = new JobNPBTeam(ids, filename);
        TaskQueueManager.enque(job);
    }

    /**
     * NPB Game のタスクを接続上にキューイングする.
     */
    static void startNPBGame() {
        // A stored team id of 0 enqueues nothing; any other value, negative ones included,
        // enqueues the game job.
        if (sPref.getNPBTeamId() != 0) {
            final List<Integer> ids = new ArrayList<Integer>();
            ids.add(-10012);
            final JobNPBGame job = new JobNPBGame(ids, "npb_game.xml");
            TaskQueueManager.enque(job);
        }
    }

    /**
     * Push service trigger register のタスクを接続上にキューイングする.
     */
    static void startPushRequestToken() {
        final List<Integer> ids = new ArrayList<Integer>();
        // The push jobs use ids -905 to -908, one per kind of job, and none of these ids appears
        // in the section switches.
        ids.add(-905);
        final JobPushToken job = new JobPushToken(ids, "push_token.json");
        TaskQueueManager.enque(job);
    }

    /**
     * Register push distribution servers to the list of registered distribution servers
     * for the device.
     */
    static void startPushRegistrationDevice() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(-906);
        final JobPushRegisterDevice job = new JobPushRegisterDevice(ids, "push_register_device.json");
        TaskQueueManager.enque(job);
    }

    /**
     * mobile browser push optin.
     */
    static void startPushOptin() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(-907);
        final JobPushOptin job = new JobPushOptin(ids, "push_optin.json");
        TaskQueueManager.enque(job);
    }

    static void startPushOptinLoginChanged(JobPushOptin.LoginStatus isLogin) {
        // Differs from startPushOptin only by passing the LoginStatus given by
        // DataUpdaterService$10 or $11; both use -907 and push_optin.json.
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(-907);
        final JobPushOptin job = new JobPushOptin(ids, "push_optin.json", isLogin);
        TaskQueueManager.enque(job);
    }

    /**
     * send current active time.
     */
    static void startPushActiveTime() {
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(-908);
        final JobPushActiveTime job = new JobPushActiveTime(ids, "push_active_time.json");
        TaskQueueManager.enque(job);
    }

    /**
     * START MEDIA FEED の単体のタスクを接続上にキューイングする.
     * 
     * @param sectionId
     *            セクションID
     */
    static void startMediafeedSectionId(int sectionId) {
        // Ids below 1, such as 0 or -102, are ignored, so a non-mediafeed id passed here enqueues
        // nothing.
        if (sectionId >= 1) {
            if (sectionId == 27) {
                // 27 never goes into a JobMediafeed; the loco gourmet job always handles it.
                startMediafeedForLocoGourmet();
            } else {
                final List<Integer> ids = new ArrayList<Integer>();
                ids.add(Integer.valueOf(sectionId));
                final JobMediafeed job = new JobMediafeed(ids, "mediafeed.xml");
                TaskQueueManager.enque(job);
            }
        }
    }

    /**
     * START MEDIA FEED の配列のタスクを接続上にキューイングする.
     * 
     * @param sectionIds
     *            セクションID集合
     */
    static void startMediafeedForArray(List sectionIds) {
        // Builds a separate list and leaves the caller's list as it is. Elements must be Integer
        // or the cast throws ClassCastException, and a null element throws NullPointerException.
        final List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0, size = sectionIds.size(); i < size; ++i) {
            int sectionId = ((Integer) sectionIds.get(i)).intValue();
            if (sectionId >= 1) {
                if (sectionId == 27) {
                    startMediafeedForLocoGourmet();
                } else {
                    // The contains check keeps first-seen order and drops repeats. Example: [5, 3,
                    // 5, 27, 0] gives one loco job and a mediafeed job with [5, 3]. 27 is not
                    // deduplicated, so [27, 27] enqueues two loco jobs.
                    if (!ids.contains(Integer.valueOf(sectionId))) {
                        ids.add(Integer.valueOf(sectionId));
                    }
                }
            }
        }
        // The mediafeed job is enqueued even when no id survives the filter, for example for an
        // empty input list.
        final JobMediafeed job = new JobMediafeed(ids, "mediafeed.xml");
        TaskQueueManager.enque(job);
    }

    /**
     * START MEDIA FEED の当クラスで定義したトピックスセクションの一括のタスクを接続上にキューイングする.
     */
    static void startMediafeed() {
        final List<Integer> ids = new ArrayList<Integer>();
        final List<Integer> sections = new ArrayList<Integer>();
        final List<EditContentItem> items = EditContentDataProvider.getEditContentItemsForSelected();

        // それぞれの定義元の配列を使用する.
        sections.addAll(Arrays.asList(YJAConstants.GROUP_SECTION_ARRAY_TOPICS_ALL));
        // The selected items come from EditContentDataProvider at call time, and their section ids
        // go after the topics constants.
        for (EditContentItem item : items) {
            sections.add(Integer.valueOf(item.sectionId));
        }
        // 重複しないように投入する.
        for (int id : sections) {
            // Same filter as startMediafeedForArray. A section in both the topics array and the
            // selected items is requested once, except 27, which enqueues one loco job for each
            // time it appears.
            if (id >= 1) {
                if (id == 27) {
                    startMediafeedForLocoGourmet();
                } else {
                    if (!ids.contains(Integer.valueOf(id))) {
                        ids.add(Integer.valueOf(id));
                    }
                }
            }
        }
        // One mediafeed job covers the topics sections and the selected sections together.
        final JobMediafeed job = new JobMediafeed(ids, "mediafeed.xml");
        TaskQueueManager.enque(job);
    }

    /**
     * START MEDIA FEED Loco Gourmet に対応するタスクを接続上にキューイングする.
     */
    private static void startMediafeedForLocoGourmet() {
        // 位置情報は空文字で渡す.
        final StringBuilder sb = new StringBuilder();
        final List<Integer> ids = new ArrayList<Integer>();
        // The loco job gets only id 27 and its own file name, separate from mediafeed.xml.
        ids.add(27);
        final JobMediafeedForLocoGourmet job = new JobMediafeedForLocoGourmet(sb.toString(), ids,
                "mediafeed_loco.xml");
        TaskQueueManager.enque(job);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 扱う内部ファイル全てをロードするリクエストを投げる.
     */
    public static final void performAllData() {
        // The Runnable enqueues the jobs in the order written in DataUpdaterService$1.run; this
        // method only hands it to execute.
        YJABackgroundHandler.execute(new DataUpdaterService$1());
    }

    /**
     * 指定ファイルをロードするリクエストをしていく.
     * 
     * @param sectionId セクションID
     */
    public static final void performSectionId(final int sectionId) {
        // sectionId is held in DataUpdaterService$2, and a mediafeed match gets its own single-id
        // job.
        YJABackgroundHandler.execute(new DataUpdaterService$2(sectionId));
    }

    /**
     * 指定セクションの主要メディアの取得リクエストを投げる.
     * @param sectionIds セクションID集合
     */
    public static final void performMediafeedSectionIds(final List sectionIds) {
        // Only mediafeed jobs result. Ids below 1, which include every value in the section
        // switches, are dropped by the filter and not routed.
        YJABackgroundHandler.execute(new DataUpdaterService$3(sectionIds));
    }

    /**
     * 指定IDを扱い、対応するタスクを接続上にキューイングする.
     * 
     * @param ids
     *            ID 集合
     */
    public static final void performSectionIds(final List ids) {
        // Unlike performMediafeedSectionIds, module ids go through the switch, and mediafeed ids
        // are batched into one job.
        YJABackgroundHandler.execute(new DataUpdaterService$4(ids));
    }

    /**
     * トピックスのセクションIDを対象に、主要メディアのロードをリクエストする.
     */
    public static final void performTopicsAll() {
        // Requests the topics sections alone, without the selected edit items that startMediafeed
        // adds.
        YJABackgroundHandler.execute(new DataUpdaterService$5());
    }

    /**
     * ウィジェットのもつセクションIDを対象に、主要メディアのロードをリクエストする.
     */
    public static final void performWidgetAll() {
        // The widget ids are read when the Runnable runs, not when this method is called.
        YJABackgroundHandler.execute(new DataUpdaterService$6());
    }

    /**
     * Push service token を取得する.
     */
    public static final void performPushToken() {
        // Each push perform method enqueues one job through its Runnable, and no precondition is
        // checked here.
        YJABackgroundHandler.execute(new DataUpdaterService$7());
    }

    /**
     * Push service register device information
     */
    public static final void performPushRegistrationDevice() {
        YJABackgroundHandler.execute(new DataUpdaterService$8());
    }

    /**
     * Push service option (update)
     */
    public static final void performPushOption() {
        YJABackgroundHandler.execute(new DataUpdaterService$9());
    }

    /**
     * Push service option (update for login)
     */
    public static final void performPushOptionLogin() {
        // Login and logout differ only in the LoginStatus passed to the opt-in job.
        YJABackgroundHandler.execute(new DataUpdaterService$10());
    }

    /**
     * Push service option (update for logout)
     */
    public static final void performPushOptionLogout() {
        YJABackgroundHandler.execute(new DataUpdaterService$11());
    }

    /**
     * Push service active time
     */
    public static final void performPushActiveTime() {
        YJABackgroundHandler.execute(new DataUpdaterService$12());
    }

    /**
     * バックグラウンド用の天気の取得処理を行う。
     */
    public static final void performWeatherInBackground() {
        YJABackgroundHandler.execute(new DataUpdaterService$13());
    }

    /**
     * キュリオシティ情報の更新
     * 
     * @param ignore
     *            true のとき強制通信
     */
    public static final void performQuriosity(final boolean ignore) {
        // ignore becomes the forced flag, and the login state is checked when the Runnable runs.
        YJABackgroundHandler.execute(new DataUpdaterService$14(ignore));
    }

    /**
     * キュリオシティ情報の更新
     * 
     * @param ignore
     *            true のとき強制通信
     */
    public static final void performQuriosityWithoutLogin(final boolean ignore) {
        // Always takes the plain JobQuriosity path whatever the login state; the enable and device
        // checks still apply.
        YJABackgroundHandler.execute(new DataUpdaterService$15(ignore));
    }

}
