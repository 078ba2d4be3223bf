/*
 * Runs the background service behind a home-screen widget that shows the date and time, a weather
 * pane, a daily fortune pane and a rotating news headline. Feature state lives in three concurrent
 * maps keyed by "weather", "weatherImage", "fortune" and "topics": rawData holds source URLs,
 * parsedData holds parsed results and loadingFlags holds whether a download is pending. Downloads
 * go through a CacheLoader, whose callbacks land here and are forwarded as numbered messages to a
 * Handler on a background HandlerThread, built around a ServiceMessageHandler. The load, cancel,
 * clear and stop methods change the maps, and the update*Views methods read them to fill a
 * RemoteViews. Widget taps and the minute alarm come back as start commands that onStartCommand
 * dispatches by intent action.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.weltalin.android.ycommonwidget.fr.FirstRunTagHelper;
import jp.co.weltalin.android.ycommonwidget.search.SearchActivity;
import jp.co.weltalin.android.ycommonwidget.search.SearchIntentBuilder;

/**
 * Implements ResponseListener and LoadCallback so that the CacheLoader created in onCreate can
 * report download progress and results straight to this service.
 */
public class YCommonWidgetService
extends Service
implements ResponseListener, LoadCallback
{
    /**
     * Tag from FirstRunTagHelper, read in onCreate and passed to the URL builders for weather,
     * topics and fortune.
     */
    private String uuid;

    /**
     * Android 4.0 (API 14), ICE_CREAM_SANDWICH
     */
    protected static int icsSdkVersion = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * 状態
     */
    protected int status;

    /**
     * ローカライズされた文字列
     */
    protected static String celsiusText;
    /**
     * Like celsiusText, these localized strings are static and onCreate loads each one only while
     * it is still null, so later instances in the same process reuse the first values.
     */
    protected static String fortunePointText;
    protected static String noSettingText;
    protected static String updateText;
    /**
     * Maps Calendar day-of-week constants (SUNDAY=1 to SATURDAY=7) to localized names;
     * updateDateViews looks up the current day here, so it must be filled before any date view is
     * built.
     */
    protected static Map dayNames = null;

    /**
     * 今日の日付を記録するオブジェクト
     */
    Calendar calendar;
    /**
     * Time of the last successful fortune parse; onCreate sets it to the start time, so
     * checkFortuneDate sees no date change until the calendar day differs from it.
     */
    protected Calendar lastUpdateCalendar;
    /**
     * Last date string for which the daily count was sent; restored from the "date_activeuu"
     * setting in onCreate and compared with dateString in saveActiveUuid.
     */
    protected String activeUuid = null;
    /**
     * Date text in "M/d" form written by updateDateViews; saveActiveUuid does nothing while it is
     * still null or empty.
     */
    protected String dateString = null;
    /**
     * Sent as the widget-type extra to the settings and search activities.
     */
    protected String widgetType = "common";

    /**
     * Fetched in onCreate; onDestroy counts the ids for widgetComponent to decide whether the
     * minute alarm should be cancelled.
     */
    protected AppWidgetManager appWidgetManager = null;
    /**
     * Identifies the widget provider whose instance count onDestroy checks.
     */
    protected ComponentName widgetComponent = null;

    /**
     * サービスが中断されている状態を表す変数
     */
    protected volatile boolean suspended = true;
    /**
     * When true during onDestroy, the repeating minute alarm is cancelled; set by
     * ACTION_STOP_SERVICE or when no widget instance remains.
     */
    protected boolean stopRequested = false;

    /**
     * サービス、スレッド、その他各種ハンドラー
     */
    protected volatile Handler handler;
    /**
     * Looper of the HandlerThread started in onCreate; onDestroy quits it, which ends that thread.
     */
    private volatile Looper looper;
    /**
     * Base PendingIntent request code: settings uses it plus one, search plus two, and the service
     * actions use it as is, staying distinct through their actions.
     */
    protected int requestCode = 0;
    /**
     * Download queue shared by every feature; each download is addressed by a cache group name
     * such as "weather" or "topics", which is also what cancel and clear take.
     */
    protected CacheLoader cache = null;
    /**
     * Builds the count URLs for browse taps and the daily count; onStartCommand calls updateMode
     * on it before building a browse URL.
     */
    protected CountTracker prefs = null;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    protected YCommonWidgetReceiver receiver = null;

    /**
     * ロードした天気予報データ、イメージ、ニュースヘッドラインなどのデータ
     */
    protected ConcurrentHashMap rawData = new ConcurrentHashMap();
    /**
     * Holds a ForecastDay under "weather", a Bitmap under "weatherImage", a FortuneEntry under
     * "fortune" and a list of TopicItem under "topics"; ConcurrentHashMap takes no null values, so
     * a result is cleared by removing its key.
     */
    protected ConcurrentHashMap parsedData = new ConcurrentHashMap();
    /**
     * Boolean per feature; the update*Views methods unbox it with a cast, so the key must have
     * been put, for example by a cancel or load method, before that feature's views are built.
     */
    protected ConcurrentHashMap loadingFlags = new ConcurrentHashMap();

    /**
     * 星座データ
     */
    protected Constellation fortuneInfo = null;

    /**
     * 現在選択中のトピックス
     */
    protected int topicsIndex = 0;

    /**
     * 天気予報イメージを解放する
     */
    private void recycleWeatherImage() {
        // Removing the bitmap from the map before recycling it means no later view update can pick
        // up a recycled bitmap.
        Bitmap weatherImage
            = (Bitmap)parsedData.get("weatherImage");

        if (weatherImage != null) {
            parsedData.remove("weatherImage");
            weatherImage.recycle();
        }
    }


    /**
     * Queues message 4 at the next 10-second boundary of uptime so headline ticks stay on a fixed
     * grid; returns whether the handler accepted the message.
     */
    final boolean scheduleTopicsTick()
    {
        // Example: uptime 123456 ms leaves 123456 % 10000 = 3456, so the delay is 6544 and the
        // tick lands at 130000; exactly on a boundary the delay is a full 10000.
        long uptimeMillis = SystemClock.uptimeMillis();
        long timeToSchedule = 10 *1000 - uptimeMillis % (10 * 1000);
        long scheduledTime = uptimeMillis + timeToSchedule;

        return handler.sendEmptyMessageAtTime(4, scheduledTime);
    }

    /**
     * PendingIntentを生成する
     */
    private PendingIntent createActionIntent(int type)
    {
        // Activity targets share the PendingIntent.getActivity call at the end, while service
        // targets build their PendingIntent in the switch and set created so that call is skipped.
        PendingIntent actionIntent = null;
        Context context = getApplicationContext();
        // Local copy of the field, so the offsets added below never change the field itself.
        int requestCode = this.requestCode;
        Intent intent;
        boolean created = false;

        switch (type) {
        case WidgetLinks.SETTINGS:
            // Offset so the settings PendingIntent does not replace the search one, which uses
            // plus two; both are activity intents built the same way.
            requestCode++;
            intent = new Intent(context, YCommonWidgetSettingsActivity.class);
            intent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", true);
            intent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE", widgetType);
            // CLEAR_TOP brings an existing instance of the activity to the top instead of stacking
            // a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            break;

        case WidgetLinks.SEARCH_BOX:
            requestCode+=2;
            intent = new Intent(context, SearchActivity.class);
            intent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", true);
            intent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE", widgetType);
            intent.putExtra("widget", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            break;

        case WidgetLinks.DATE:
            // Targets getClass() rather than a fixed class, so the tap returns to whichever
            // service class is running, where onStartCommand matches the action.
            intent = new Intent(context, getClass());
            intent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_DATETIME_CHANGED");
            actionIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            created = true;
            break;

        case WidgetLinks.TOPICS:
            intent = new Intent(context, getClass());
            intent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_TOPICS_BUTTON");
            actionIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            created = true;
            break;

        case WidgetLinks.UPDATE_FORTUNE_INFO:
            intent = new Intent(context, getClass());
            intent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_FORTUNE_BUTTON");
            actionIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            created = true;
            break;

        case WidgetLinks.UPDATE_WEATHER_INFO:
            intent = new Intent(context, getClass());
            intent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_WEATHER_BUTTON");
            actionIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            created = true;
            break;

        case WidgetLinks.UPDATE_TIME_INFO:
            intent = new Intent(context, getClass());
            // This action string is compared word for word in onStartCommand and cancelled in
            // onDestroy through this same case, so all uses must change together.
            intent.setAction("jp.co.weltalin.android.yjwidget.ACTION_DATE_UPDADE");
            actionIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            created = true;
            break;

        // Any type not listed falls back to an empty Intent, wrapped below as an activity
        // PendingIntent.
        default:
            intent = new Intent();
        }

        // Only the settings, search and default cases reach here; the service cases already built
        // their PendingIntent.
        if (!created) {
            actionIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return actionIntent;
    }

    /**
     * PendingIntentを生成する
     */
    private PendingIntent createBrowseIntent(String url, String browseType)
    {
        // Sends the tap back to this service as ACTION_VIEW with the target URL as data, so
        // onStartCommand can rewrite it into a count URL before opening it.
        PendingIntent actionIntent;
        Context context = getApplicationContext();
        Intent intent = new Intent(context, getClass());

        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("jp.co.weltalin.android.yjwidget.EXTRA_BROWSE_TYPE", browseType);

        // Each pane gets its own request code (17, 18, 20, 21) so their PendingIntents stay apart;
        // any other browse type uses 0.
        int requestCode = 0;
        if ("ytop1".equals(browseType)) {
            requestCode = 17;
        } else if ("topics".equals(browseType)) {
            requestCode = 18;
        } else if ("weather".equals(browseType)) {
            requestCode = 20;
        } else if ("fortune".equals(browseType)) {
            requestCode = 21;
        }

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
        // browse type stays current when a pane's URL is reused.
        actionIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return actionIntent;
    }

    /**
     * 設定値の読み込み
     */
    private String readSetting(String key)
    {
        // A new PreferenceStore is created on every read; nothing is cached in this class.
        PreferenceStore prefs = new PreferenceStore(getApplicationContext());
        return prefs.getString(key);
    }

    /**
     * 設定値の保存
     */
    private void saveSetting(String key, String value)
    {
        PreferenceStore prefs = new PreferenceStore(getApplicationContext());
        prefs.putString(key, value);
    }

    /**
     * 時間と日付の設定値を読み込む
     * @return 設定値
     */
    private String getDatetimeSetting()
    {
        // With nothing saved the widget starts in "date" mode; onStartCommand flips between "date"
        // and "time".
        String setting = readSetting("datetime_setting");
        if (setting == null) {
            setting = "date";
        }
        return setting;
    }

    /**
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null because the service is only started, never bound.
        return null;
    }

    /**
     * @see android.app.Service#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // An orientation change makes createRemoteViews pick another layout, so a redraw is
        // requested, but only while the service is running and not suspended.
        if (!suspended) {
            requestRefresh();
        }
    }

    /**
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        Context context = getApplicationContext();

        // Reused by updateDateViews and checkFortuneDate; it holds a real time only after
        // updateDateViews has set it.
        calendar = Calendar.getInstance();
        lastUpdateCalendar = Calendar.getInstance();
        uuid = FirstRunTagHelper.getDefaultTag();

        // Day names are filled only once per process, because dayNames is static and checked for
        // null.
        if (dayNames == null) {
            dayNames = new HashMap();
            dayNames.put(Calendar.SUNDAY, getString(R.string.ycommonwidget_day_sunday));
            dayNames.put(Calendar.MONDAY, getString(R.string.ycommonwidget_day_monday));
            dayNames.put(Calendar.TUESDAY, getString(R.string.ycommonwidget_day_tuesday));
            dayNames.put(Calendar.WEDNESDAY, getString(R.string.ycommonwidget_day_wednesday));
            dayNames.put(Calendar.THURSDAY, getString(R.string.ycommonwidget_day_thursday));
            dayNames.put(Calendar.FRIDAY, getString(R.string.ycommonwidget_day_friday));
            dayNames.put(Calendar.SATURDAY, getString(R.string.ycommonwidget_day_saturday));
        }

        if (celsiusText == null) {
            celsiusText = getString(R.string.ycommonwidget_text_celsius);
        }
        if (fortunePointText == null) {
            fortunePointText = getString(R.string.ycommonwidget_text_fortune_point);
        }
        if (noSettingText == null) {
            noSettingText = getString(R.string.ycommonwidget_widget_no_setting);
        }
        if (updateText == null) {
            updateText = getString(R.string.ycommonwidget_widget_update);
        }

        // The initial status decides whether onStartCommand wakes the handler and whether
        // requestRefresh and the download callbacks do anything.
        if (isScreenOn()) {
            status = WidgetState.SCREEN_ON;
        } else {
            status = WidgetState.SCREEN_OFF;
        }

        appWidgetManager = AppWidgetManager.getInstance(context);
        widgetComponent = new ComponentName(context, YCommonWidgetProvider.class);

        prefs = new CountTracker(context);

        // Background priority keeps parsing and view building off the main thread and below
        // foreground work.
        HandlerThread thread
            = new HandlerThread(getClass().getSimpleName() + "Thread",
                                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        ServiceMessageHandler handlerCallback = new ServiceMessageHandler(this);
        // getLooper blocks until the thread has prepared its looper, so the Handler below is bound
        // to a live queue.
        looper = thread.getLooper();
        handler = new Handler(looper, handlerCallback);

        cache = new CacheLoader(context);
        // The listener is set before any enqueue, so no download result arrives without a
        // receiver.
        cache.listener = this;

        receiver = new YCommonWidgetReceiver();
        receiver.register(this, this);

        // Restores the last counted date so a restart on the same day does not send the daily
        // count again.
        activeUuid = readSetting("date_activeuu");

        super.onCreate();
    }

    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // With no widget instances left the service is treated as stopping for good, so the minute
        // alarm is also cancelled.
        if (0 == appWidgetManager.getAppWidgetIds(widgetComponent).length) {
            stopRequested = true;
        }

        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null && stopRequested) {
            // The PendingIntent is rebuilt with the same request code and action as in
            // scheduleAlarm, which is what lets AlarmManager match and cancel it.
            alarmMgr.cancel(createActionIntent(WidgetLinks.UPDATE_TIME_INFO));
        }

        unregisterReceiver(receiver);

        // Pending downloads are cancelled before the loader shuts down, so no callback reaches a
        // handler whose looper is quitting.
        cache.cancelAll();
        cache.shutdown();
        handler.sendEmptyMessage(1);
        // Quitting the looper ends the HandlerThread started in onCreate.
        looper.quit();
        super.onDestroy();
    }

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // Sends message 0 to the handler when the service is still suspended and the screen is on,
        // on any start command.
        if (suspended && (status == WidgetState.SCREEN_ON)) {
            handler.sendEmptyMessage(0);
        }

        // A null intent comes from the system restarting a START_STICKY service; it is handled the
        // same as an unknown action, with message 10.
        if (intent == null) {
            handler.sendEmptyMessage(10);
        } else if("jp.co.weltalin.android.yjwidget.ACTION_DATE_UPDADE".equals(intent.getAction())) {
            // The minute alarm is ignored while suspended; otherwise messages 9, a refresh (3) and
            // 8 are queued in that order on the one handler thread.
            if (!suspended) {
                handler.sendEmptyMessage(9);
                requestRefresh();
                handler.sendEmptyMessage(8);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Browse intents built by createBrowseIntent always carry data; the URL is turned into
            // a count URL before the browser intent is built.
            Uri data = intent.getData();
            String browseType = intent.getStringExtra("jp.co.weltalin.android.yjwidget.EXTRA_BROWSE_TYPE");
            prefs.updateMode();
            String url = prefs.buildCountUrl(data.toString(), browseType);
            Context context = getApplicationContext();
            SearchIntentBuilder builder = new SearchIntentBuilder(context, url);
            builder.setPackageName(getPackageName());
            Intent browseIntent = builder.build();
            // NEW_TASK is needed because the activity is started from a service context, which has
            // no task of its own.
            browseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                  Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browseIntent);
        } else if ("jp.co.weltalin.android.ycommonwidget.ACTION_DATETIME_CHANGED".equals(intent.getAction())) {
            // Toggles the saved date/time mode; this branch queues no refresh, so the views change
            // on the next redraw.
            if (getDatetimeSetting().equals("date")) {
                saveSetting("datetime_setting", "time");
            } else {
                saveSetting("datetime_setting", "date");
            }
        } else if ("jp.co.weltalin.android.ycommonwidget.ACTION_FORTUNE_BUTTON".equals(intent.getAction())) {
            // A manual fortune reload: start the download, then redraw so the pane shows its
            // progress state.
            loadFortune();
            requestRefresh();
        } else if ("jp.co.weltalin.android.ycommonwidget.ACTION_WEATHER_BUTTON".equals(intent.getAction())) {
            loadWeather();
            requestRefresh();
        } else if ("jp.co.weltalin.android.ycommonwidget.ACTION_TOPICS_BUTTON".equals(intent.getAction())) {
            // The reload button of the topics pane starts the topics download.
            loadTopicsButton();
            requestRefresh();
        } else if ("jp.co.weltalin.android.ycommonwidget.ACTION_STOP_SERVICE".equals(intent.getAction())) {
            // Setting stopRequested before stopSelf makes onDestroy cancel the minute alarm even
            // if widgets still exist.
            stopRequested = true;
            stopSelf();
        } else {
            handler.sendEmptyMessage(10);
        }

        // START_STICKY asks the system to restart the service after it is killed, and such a
        // restart arrives with the null intent handled above.
        return START_STICKY;
    }

    /**
     * 天気予報を消去
     */
    protected final void stopWeather()
    {
        // Cancel first, then forget the URL so loadWeather does nothing, then drop the parsed
        // data, image and cache.
        cancelWeatherLoad();
        rawData.remove("weather");
        clearWeather();
    }

    /**
     * 天気予報のダウンロードを開始
     */
    protected final void loadWeather()
    {
        // Does nothing without a URL, so after stopWeather the flag stays false and no timeout is
        // scheduled.
        String url = (String)rawData.get("weather");

        if (url != null) {
            loadingFlags.put("weather", true);
            cache.enqueue(url, "weather", 3600000, 0);
            // Message 5 carrying "weather" is queued 30 seconds later; onWeatherResult removes it
            // when a result arrives.
            scheduleExpiry("weather");
        }
    }

    protected final void cancelWeatherLoad()
    {
        // Both groups are cancelled because an image download follows each forecast download.
        loadingFlags.put("weather", false);
        cache.cancel("weather");
        cache.cancel("weatherImage");
    }

    /**
     * 天気予報URLをロケーション設定に合わせてリフレッシュする
     * 変更があった場合は再ロードする
     */
    protected final boolean refreshWeatherIfNeeded()
    {
        // Returns true when the weather pane should be redrawn; any download in flight is
        // cancelled first, so every call restarts a pending load.
        boolean needsRefresh;

        cancelWeatherLoad();
        // New URL: clear and reload. URL gone: stopWeather already removed the key, so nothing
        // loads but a redraw still shows the no-setting state.
        if (refreshWeather(getApplicationContext())) {
            if (rawData.containsKey("weather")) {
                clearWeather();
                loadWeather();
            }
            needsRefresh = true;
        } else {
            // With the URL unchanged, a reload happens only when the forecast or its image is
            // missing.
            if (parsedData.containsKey("weather")
                    && parsedData.containsKey("weatherImage")) {
                needsRefresh = false;
            } else {
                loadWeather();
                needsRefresh = true;
            }
        }

        return needsRefresh;
    }

    /**
     * 天気予報URLをロケーション設定に合わせてリフレッシュする
     * 新しいURLが設定されたか、nullになった場合はtrueを返す
     */
    private boolean refreshWeather(Context context)
    {
        // Returns true both for a new URL and for a URL that became null; in the null case the
        // weather data has been stopped.
        String weatherUrl = WeatherUrlBuilder.getLocationUrl(context, uuid);
        String currentUrl = (String)rawData.get("weather");
        boolean changed;

        if (weatherUrl == null) {
            stopWeather();
            changed = true;
        } else if (weatherUrl.equals(currentUrl)) {
            changed = false;
        } else {
            rawData.put("weather", weatherUrl);
            changed = true;
        }

        return changed;
    }

    /**
     * 天気予報とイメージ、キャッシュデータを消去する
     */
    protected final void clearWeather()
    {
        // Clears the parsed forecast, frees the bitmap and empties both cache groups, but keeps
        // the URL so loadWeather can fetch again.
        parsedData.remove("weather");
        recycleWeatherImage();
        cache.clear("weather");
        cache.clear("weatherImage");
    }

    /**
     * トピックスのフィードURLを設定する
     */
    protected final void loadTopics()
    {
        // Only sets the feed URL and a false loading flag; the download starts in
        // loadTopicsButton.
        loadingFlags.put("topics", false);

        String feedUrl = TopicsParser.buildFeedUrl(uuid);

        rawData.put("topics", feedUrl);
    }

    /**
     * トピックスのロードを中断し、データを消去する
     */
    protected final void stopTopics()
    {
        // After this, loadTopicsButton does nothing until loadTopics sets the URL again.
        cancelTopicsLoad();
        rawData.remove("topics");
        clearTopics();
    }

    /**
     * トピックスのロードを開始する
     */
    protected final void loadTopicsButton()
    {
        // Starts the topics download when a URL is set, marks it loading and schedules the
        // 30-second timeout message.
        String url = (String)rawData.get("topics");

        if (url != null) {
            loadingFlags.put("topics", true);
            cache.enqueue(url, "topics", 900000, 0);
            scheduleExpiry("topics");
        }
    }

    protected final void cancelTopicsLoad()
    {
        cache.cancel("topics");
        loadingFlags.put("topics", false);
    }

    /**
     * トピックスの解析データを消去する
     */
    protected final void clearTopics()
    {
        parsedData.remove("topics");
        // Resetting the index means the next list starts at its first headline.
        topicsIndex = 0;
        cache.clear("topics");
    }

    /**
     * トピックスのダウンロード結果を処理する
     */
    protected final void onTopicsResult(String url, String cacheGroup, byte[] data, int resultStatus)
    {
        // Drops any pending tick (message 4) so a new list restarts the rotation with a fresh
        // schedule.
        handler.removeMessages(4);
        switch (resultStatus) {
        // Status 1 clears the topics; 2 and 3 carry data to parse; any other status only clears
        // the loading flag.
        case 1:
            clearTopics();
            break;
        case 2:
        case 3:
            try {
                ArrayList topicsList = TopicsParser.parseTopics(new ByteArrayInputStream(data));
                topicsIndex = 0;
                parsedData.put("topics", topicsList);
                scheduleTopicsTick();
                // After a good parse the same URL is queued again, now with 900000 as both timing
                // arguments instead of 900000 and 0.
                cache.enqueue(url, cacheGroup, 900000, 900000);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure, including null data from an empty result list, leaves no list,
                // so the pane shows its reload button.
                clearTopics();
            }
            break;
        default:
            break;
        }
        loadingFlags.put("topics", false);
        // removeMessages(what, obj) matches the object by identity; it works because
        // scheduleExpiry got the same interned "topics" literal.
        handler.removeMessages(5, "topics");
    }

    /**
     * ダウンロード開始をハンドラスレッドへ通知する
     */
    @Override
    public final void onLoadStart()
    {
        // Forwards the start of loading to the handler thread as message 257.
        handler.sendEmptyMessage(257);
    }

    /**
     * ダウンロード結果をハンドラスレッドへ送る
     */
    @Override
    public final void onDownloadResult(
            int requestCode, String requestUrl, String cacheGroup,
            int contentFlags, List contentList, int contentStatus)
    {
        // Results are dropped while the screen is off; only the first element of contentList is
        // sent, and an empty list sends null Data.
        if (status != WidgetState.SCREEN_OFF) {
            byte [] data = null;

            if (contentList.size() > 0) {
                data = (byte [])contentList.get(0);
            }

            // The cache group is both the message object and a Bundle field, so the handler can
            // route on it without unpacking the Bundle.
            Message uiMsg = handler.obtainMessage(2, cacheGroup);
            Bundle uiData = uiMsg.getData();
            uiData.putInt("Code", requestCode);
            uiData.putString("Url", requestUrl);
            uiData.putString("CacheGroup", cacheGroup);
            uiData.putInt("Flags", contentFlags);
            uiData.putByteArray("Data", data);
            uiData.putInt("Status", contentStatus);
            uiMsg.sendToTarget();
        }
    }

    /**
     * ダウンロードエラーのコールバック
     */
    @Override
    public final void onLoadError()
    {
        // Forwarded as message 258 with no details.
        handler.sendEmptyMessage(258);
    }

    /**
     * ダウンロードキャンセル終了のコールバック
     */
    @Override
    public final void onCancel()
    {
        // Forwarded as message 259 only while running and the screen is not off.
        if (!suspended && (status != WidgetState.SCREEN_OFF)) {
            handler.sendEmptyMessage(259);
        }
    }

    /**
     * ダウンロードリトライ要請のコールバック
     */
    @Override
    public final void onRetry()
    {
        // Forwarded as message 260 under the same running and screen checks as onCancel.
        if (!suspended && (status != WidgetState.SCREEN_OFF)) {
            handler.sendEmptyMessage(260);
        }
    }

    /**
     * ダウンロード完了コールバック
     */
    @Override
    public final void onLoadComplete(List callbacks)
    {
        // Sends one message 6 per string in the list, each carrying that string as its object.
        if (!suspended && (status != WidgetState.SCREEN_OFF)) {
            Iterator iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                String typeStr = (String)iterator.next();
                handler.obtainMessage(6, typeStr)
                    .sendToTarget();
            }
        }
    }

    /**
     * タイムアウトをスケジュールする
     */
    private void scheduleExpiry(String resourceId)
    {
        // Uptime-based, so deep sleep does not count toward the 30 seconds; for example, uptime
        // 50000 ms gives a timeout at 80000 ms.
        Message timeoutMsg = handler.obtainMessage(5, resourceId);
        long uptimeMillis = SystemClock.uptimeMillis();
        long timeoutDelay = 30000L;
        long delayMillis = uptimeMillis + timeoutDelay;
        handler.sendMessageAtTime(timeoutMsg, delayMillis);
    }

    /**
     * ハンドラスレッドから呼ばれ、ウィジットの天気予報ペインを更新する
     */
    protected final void updateWeatherViews(RemoteViews rv)
    {
        // While loading, the icon is hidden behind a progress bar and a tap uses the REFRESH link.
        if ((Boolean)loadingFlags.get("weather")) {
            rv.setTextViewText(R.id.ycommonwidget_weather_detail,
                               updateText);
            String loadingText = YCommonWidgetService.noSettingText;
            String emptyText = new String();
            rv.setTextViewText(R.id.ycommonwidget_weather_max,
                               loadingText);
            rv.setTextViewText(R.id.ycommonwidget_weather_max_celsius,
                               emptyText);
            rv.setTextViewText(R.id.ycommonwidget_weather_min,
                               loadingText);
            rv.setTextViewText(R.id.ycommonwidget_weather_min_celsius,
                               emptyText);
            rv.setOnClickPendingIntent(R.id.ycommonwidget_layout_weather,
                                        createActionIntent(WidgetLinks.REFRESH));
            rv.setViewVisibility(R.id.ycommonwidget_weather,
                                 View.INVISIBLE);
            rv.setViewVisibility(R.id.ycommonwidget_progressbar_weather,
                                 View.VISIBLE);
        } else {
            Bitmap weatherImage = null;
            ForecastDay data = null;
            String title = null;
            String maxTemp = null;
            String celsius = null;
            String minTemp = null;
            PendingIntent clickIntent = null;

            // Three display states: parsed forecast (tap opens the forecast page), URL but no
            // forecast (tap reloads), no URL (tap opens settings).
            data = (ForecastDay)parsedData.get("weather");
            if (data != null) {
                title = data.telop;
                celsius = celsiusText;
                maxTemp = data.maxTemp;
                minTemp = data.minTemp;
                clickIntent = createBrowseIntent((data == null ? null : data.url),
                                                 "weather");
            } else {
                if (rawData.containsKey("weather")) {
                    title = updateText;
                    celsius = new String();
                    maxTemp = YCommonWidgetService.noSettingText;
                    minTemp = maxTemp;
                    clickIntent = createActionIntent(WidgetLinks.UPDATE_WEATHER_INFO);
                } else {
                    title = YCommonWidgetService.noSettingText;
                    celsius = new String();
                    minTemp = YCommonWidgetService.noSettingText;
                    maxTemp = minTemp;
                    clickIntent = createActionIntent(WidgetLinks.SETTINGS);
                }
            }

            // 画像を取得
            weatherImage
                = (Bitmap)parsedData.get("weatherImage");
            // Without a decoded image the bundled weather icon is shown.
            if (weatherImage != null) {
                rv.setImageViewBitmap(R.id.ycommonwidget_weather,
                                       weatherImage);
            } else {
                rv.setImageViewResource(R.id.ycommonwidget_weather,
                                        R.drawable.ycommonwidget_icon_weather);
            }
            rv.setTextViewText(R.id.ycommonwidget_weather_detail,
                               title);
            rv.setTextViewText(R.id.ycommonwidget_weather_max,
                               maxTemp);
            rv.setTextViewText(R.id.ycommonwidget_weather_max_celsius,
                               celsius);
            rv.setTextViewText(R.id.ycommonwidget_weather_min,
                               minTemp);
            rv.setTextViewText(R.id.ycommonwidget_weather_min_celsius,
                               celsius);
            rv.setOnClickPendingIntent(R.id.ycommonwidget_layout_weather,
                                       clickIntent);
            rv.setViewVisibility(R.id.ycommonwidget_progressbar_weather,
                                 View.INVISIBLE);
            rv.setViewVisibility(R.id.ycommonwidget_weather,
                                 View.VISIBLE);
        }
    }

    /**
     * 天気予報と天気画像のダウンロード結果を処理する
     */
    protected final void onWeatherResult(String url, String cacheGroup, byte[] data, int resultStatus)
    {
        // Status 1 clears, 2 and 3 carry data, and the cache group tells a forecast from its icon.
        switch (resultStatus) {
        case 1:
            clearWeather();
            break;
        case 2:
        case 3:
            try {
                if ("weather".equals(cacheGroup)) {
                    ForecastDay forecast = WeatherUrlBuilder.parseForecast(new ByteArrayInputStream(data));
                    // The old image is freed before the new icon is queued, so the pane falls back
                    // to the bundled icon until the new one is decoded.
                    recycleWeatherImage();
                    cache.enqueue(forecast.icon, "weatherImage", 0, 0);
                    parsedData.put("weather", forecast);
                    cache.enqueue(url, cacheGroup, 3600000, 3600000);
                    // 画像のロードが続くため、ここではロード中フラグを解除しない
                    return;
                }
                if ("weatherImage".equals(cacheGroup)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha
                    // channel.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap weatherImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    parsedData.put("weatherImage", weatherImage);
                }
            } catch (OutOfMemoryError e) {
                clearWeather();
                e.printStackTrace();
            } catch (Exception e) {
                clearWeather();
            }
            break;
        default:
            break;
        }
        loadingFlags.put("weather", false);
        handler.removeMessages(5, "weather");
    }

    /**
     * 天気予報のタイムアウト時の処理
     */
    protected final void onWeatherTimeout(Context context)
    {
        // On timeout the flag is cleared and the URL re-checked against settings; no new download
        // is started here.
        loadingFlags.put("weather", false);
        refreshWeather(context);
    }

    /**
     * 占いの設定が変わった場合にtrueを返す
     */
    private boolean refreshFortune(Context context)
    {
        // Returns true for a new URL and for a URL that became null; the new URL is stored before
        // the zodiac setting is read.
        String uuid = this.uuid;
        String fortuneUrl = FortuneParser.buildFortuneUrl(context, uuid);
        String currentUrl = (String)rawData.get("fortune");
        boolean changed;

        if (fortuneUrl == null) {
            stopFortune();
            changed = true;
        } else if (fortuneUrl.equals(currentUrl)) {
            changed = false;
        } else {
            try {
                rawData.put("fortune", fortuneUrl);
                String fortuneString = readSetting("fortune_setting");
                // Integer.parseInt throws NumberFormatException for a null or non-numeric setting,
                // which stops the fortune while still reporting a change.
                int zodiac = Integer.parseInt(fortuneString);
                fortuneInfo = Constellation.getByIndex(context, zodiac);
            } catch (Exception e) {
                e.printStackTrace();
                stopFortune();
            }
            changed = true;
        }

        return changed;
    }

    /**
     * 占いをリフレッシュし、変更があったら再ロードする
     */
    protected final boolean refreshFortuneIfNeeded()
    {
        boolean needsRefresh;

        // New URL: clear and reload; URL gone: only a redraw. Unlike the weather version, nothing
        // in flight is cancelled first.
        if (refreshFortune(getApplicationContext())) {
            if (rawData.containsKey("fortune")) {
                clearFortune();
                loadFortune();
            }
            needsRefresh = true;
        } else {
            if (!parsedData.containsKey("fortune")) {
                loadFortune();
                needsRefresh = true;
            } else {
                needsRefresh = false;
            }
        }

        return needsRefresh;
    }

    /**
     * 占いをダウンロードする
     */
    protected final void loadFortune()
    {
        // Uses 0 for both timing arguments and, like loadWeather, does nothing when no URL is set.
        String url = (String)rawData.get("fortune");

        if (url != null) {
            loadingFlags.put("fortune", true);
            cache.enqueue(url, "fortune", 0, 0);
            scheduleExpiry("fortune");
        }
    }

    /**
     * 占いのダウンロードを中断する
     */
    protected final void cancelFortuneLoad()
    {
        cache.cancel("fortune");
        loadingFlags.put("fortune", false);
    }

    /**
     * 占いを中止し、データを消去する
     */
    protected final void stopFortune()
    {
        // Also drops fortuneInfo, so updateFortuneViews falls through to the settings prompt.
        cancelFortuneLoad();
        rawData.remove("fortune");
        clearFortune();
        fortuneInfo = null;
    }

    /**
     * 占いの解析データとキャッシュを消去する
     */
    protected final void clearFortune() {
        parsedData.remove("fortune");
        cache.clear("fortune");
    }

    /**
     * 占いのダウンロード結果を処理する
     */
    protected final void onFortuneResult(byte[] data, int resultStatus)
    {
        // Status 1 clears; 2 and 3 parse, and a null parse result counts as a failure through
        // FortuneException.
        switch (resultStatus) {
        case 1:
            clearFortune();
            break;
        case 2:
        case 3:
            try {
                FortuneEntry fortuneData = FortuneParser.parse(new ByteArrayInputStream(data));
                if (fortuneData == null) {
                    throw new FortuneException("mTodayFortuneData is null");
                }
                parsedData.put("fortune", fortuneData);
                // Records the parse time that checkFortuneDate compares against to detect a new
                // day.
                lastUpdateCalendar.setTimeInMillis(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
                clearFortune();
                // Only a failed status-3 result calls loadFortune again.
                if (resultStatus == 3) {
                    loadFortune();
                }
            }
            break;
        default:
            break;
        }
        loadingFlags.put("fortune", false);
        handler.removeMessages(5, "fortune");
    }

    /**
     * ハンドラスレッドから呼ばれ、ウィジットの運勢ペインを更新する
     */
    protected final void updateFortuneViews(RemoteViews rv)
    {
        String title = null;
        String score = null;
        int resId = 0;
        PendingIntent clickIntent = null;

        // While loading, the name shows the update text and the icon and score are hidden behind
        // the progress bar.
        if ((Boolean)loadingFlags.get("fortune")) {
            rv.setTextViewText(R.id.ycommonwidget_fortune_name, updateText);
            rv.setOnClickPendingIntent(R.id.ycommonwidget_layout_fortune,
                    createActionIntent(WidgetLinks.REFRESH));
            rv.setViewVisibility(R.id.ycommonwidget_fortune,
                    View.INVISIBLE);
            rv.setViewVisibility(R.id.ycommonwidget_fortune_score,
                    View.INVISIBLE);
            rv.setViewVisibility(R.id.ycommonwidget_progressbar_fortune,
                    View.VISIBLE);
        } else {
            FortuneEntry fortuneData = (FortuneEntry)parsedData.get("fortune");

            // Parsed data with a zodiac shows icon, name and score; a zodiac alone shows an update
            // prompt; anything else, including data without a zodiac, shows the settings prompt.
            if (fortuneData != null && fortuneInfo != null) {
                resId = fortuneInfo.getIconResId();
                title = fortuneInfo.getName();
                // The score text is totalPoint followed by the localized point suffix.
                score = fortuneData.totalPoint + fortunePointText;
                clickIntent = createBrowseIntent(fortuneData.url, "fortune");
            } else if ((fortuneData == null) && (fortuneInfo != null)) {
                resId = R.drawable.ycommonwidget_icon_fortune;
                title = updateText;
                score = null;
                clickIntent = createActionIntent(WidgetLinks.UPDATE_FORTUNE_INFO);
            } else {
                resId = R.drawable.ycommonwidget_icon_fortune;
                title = noSettingText;
                score = null;
                clickIntent = createActionIntent(WidgetLinks.SETTINGS);
            }

            rv.setImageViewResource(R.id.ycommonwidget_fortune, resId);
            rv.setTextViewText(R.id.ycommonwidget_fortune_name, title);

            if (score != null) {
                rv.setTextViewText(R.id.ycommonwidget_fortune_score_text, score);
                rv.setViewVisibility(R.id.ycommonwidget_fortune_score,
                        View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.ycommonwidget_fortune_score,
                        View.INVISIBLE);
            }

            rv.setOnClickPendingIntent(R.id.ycommonwidget_layout_fortune, clickIntent);
            rv.setViewVisibility(R.id.ycommonwidget_progressbar_fortune,
                    View.INVISIBLE);
            rv.setViewVisibility(R.id.ycommonwidget_fortune,
                    View.VISIBLE);
        }
    }

    /**
     * 占いのタイムアウト時の処理
     */
    protected final void onFortuneTimeout(Context context)
    {
        // Like onWeatherTimeout: clear the flag and re-check the URL without starting a download.
        loadingFlags.put("fortune", false);
        refreshFortune(context);
    }

    /**
     * ロゴ、検索ボックス、設定、日付のクリック時の動作を設定する
     */
    protected final void setupClickIntents(RemoteViews rv)
    {
        // These four links do not depend on downloaded data, so they are set the same way on every
        // redraw.
        rv.setOnClickPendingIntent(R.id.ycommonwidget_logo,
                createBrowseIntent(getString(R.string.ycommonwidget_ytop_url), "ytop1"));
        rv.setOnClickPendingIntent(R.id.ycommonwidget_search_box,
                createActionIntent(WidgetLinks.SEARCH_BOX));
        rv.setOnClickPendingIntent(R.id.ycommonwidget_setting,
                createActionIntent(WidgetLinks.SETTINGS));
        rv.setOnClickPendingIntent(R.id.ycommonwidget_layout_date,
                createActionIntent(WidgetLinks.DATE));
    }

    /**
     * 時計の時刻と日付を更新する
     */
    protected final void updateDateViews(RemoteViews rv)
    {
        // Also updates calendar and dateString, which checkFortuneDate and saveActiveUuid read
        // later.
        calendar.setTimeInMillis(System.currentTimeMillis());
        // "M/d" has no padding, so the fifth of March is "3/5".
        CharSequence dateChar = DateFormat.format("M/d", calendar);
        dateString = dateChar.toString();
        StringBuffer dayOfWeek = new StringBuffer("(");
        dayOfWeek.append((String)dayNames.get(calendar.get(Calendar.DAY_OF_WEEK)));
        dayOfWeek.append(")");
        CharSequence time = DateFormat.format("kk:mm", calendar);

        // In "date" mode the slots hold date, "(day)" and time; in "time" mode the time takes the
        // date slot, the day slot is cleared and the last slot shows date and day together, such
        // as "3/5(day)".
        if (getDatetimeSetting().equals("date")) {
            rv.setTextViewText(R.id.ycommonwidget_date,
                               dateChar);
            rv.setTextViewText(R.id.ycommonwidget_day,
                               dayOfWeek);
            rv.setTextViewText(R.id.ycommonwidget_time,
                               time);
        } else {
            rv.setTextViewText(R.id.ycommonwidget_date,
                               time);
            rv.setTextViewText(R.id.ycommonwidget_day,
                               null);
            StringBuffer date_time
                = new StringBuffer(dateChar).append((CharSequence)dayOfWeek);
            rv.setTextViewText(R.id.ycommonwidget_time,
                               date_time);
        }
    }

    /**
     * 毎分、時計と日付ペインを更新するアラームを設定する
     */
    protected final void scheduleAlarm()
    {
        // Repeats every 60000 ms with the UPDATE_TIME_INFO intent, whose action onStartCommand
        // handles as a minute tick.
        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr != null) {
            PendingIntent alarmIntent = createActionIntent(WidgetLinks.UPDATE_TIME_INFO);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Example: at 10:15:42.300 the minute rolls to 16 and seconds are reset, giving a
            // first alarm at 10:16:00.100.
            calendar.roll(Calendar.MINUTE, true);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 100);
            // The earlier schedule for this PendingIntent is cancelled before the repeating alarm
            // is set again.
            alarmMgr.cancel(alarmIntent);
            // RTC alarms use wall-clock time and do not wake a sleeping device; they are delivered
            // once it wakes.
            alarmMgr.setRepeating(AlarmManager.RTC,
                                  calendar.getTimeInMillis(),
                                  60000L,
                                  alarmIntent);
        }
    }

    /**
     * ハンドラスレッドから呼ばれ、ニューストピックス表示を更新する
     */
    protected final void updateTopicsViews(RemoteViews rv)
    {
        // While loading, only the loading layout is visible; the reload layout is hidden but still
        // gets a REFRESH link.
        if ((Boolean)loadingFlags.get("topics")) {
            rv.setViewVisibility(R.id.ycommonwidget_layout_topics,
                    View.INVISIBLE);
            rv.setViewVisibility(R.id.ycommonwidget_layout_loading_topics,
                    View.VISIBLE);
            rv.setViewVisibility(R.id.ycommonwidget_layout_reload_topics,
                    View.INVISIBLE);
            rv.setOnClickPendingIntent(R.id.ycommonwidget_layout_reload_topics,
                    createActionIntent(WidgetLinks.REFRESH));
        } else {
            TopicItem item = null;
            List topicsList;

            try {
                topicsList
                    = (List)parsedData.get("topics");
                // A missing list throws NullPointerException and an index past the end throws
                // IndexOutOfBoundsException; both leave item null.
                item = (TopicItem)topicsList.get(topicsIndex);
            } catch (Exception e) {
                // トピックスが無い場合は再読み込みボタンを表示する
            }

            if (item != null) {
                rv.setViewVisibility(R.id.ycommonwidget_layout_topics,
                        View.VISIBLE);
                rv.setViewVisibility(R.id.ycommonwidget_layout_loading_topics,
                        View.INVISIBLE);
                rv.setViewVisibility(R.id.ycommonwidget_layout_reload_topics,
                        View.INVISIBLE);
                rv.setTextViewText(R.id.ycommonwidget_text_topics,
                        item.title);
                rv.setOnClickPendingIntent(R.id.ycommonwidget_layout_topics,
                        createBrowseIntent(item.link, "topics"));
            } else {
                rv.setViewVisibility(R.id.ycommonwidget_layout_topics,
                        View.INVISIBLE);
                rv.setViewVisibility(R.id.ycommonwidget_layout_loading_topics,
                        View.INVISIBLE);
                rv.setViewVisibility(R.id.ycommonwidget_layout_reload_topics,
                        View.VISIBLE);
                // The reload button sends ACTION_TOPICS_BUTTON, which runs loadTopicsButton and a
                // redraw.
                rv.setOnClickPendingIntent(R.id.ycommonwidget_layout_reload_topics,
                        createActionIntent(WidgetLinks.TOPICS));
            }
        }
    }

    /**
     * 画面ON/OFF状態を確認してboolean返す
     */
    protected final boolean isScreenOn()
    {
        // A missing PowerManager is treated as screen off.
        PowerManager powerMgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
        return (powerMgr == null) ? false : powerMgr.isScreenOn();
    }

    /**
     * Landscape wins over the target-SDK check; otherwise apps targeting API 14 or later get the
     * ICS layout and older ones the base layout.
     */
    protected final RemoteViews createRemoteViews()
    {
        RemoteViews rv;
        Configuration configuration = getResources().getConfiguration();
        int targetSdkVersion
            = getApplicationInfo().targetSdkVersion;

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rv = new RemoteViews(getPackageName(), R.layout.ycommonwidget_widget_l);
        } else if (targetSdkVersion >= icsSdkVersion) {
            rv = new RemoteViews(getPackageName(), R.layout.ycommonwidget_widget_target_over_ics);
        } else {
            rv = new RemoteViews(getPackageName(), R.layout.ycommonwidget_widget);
        }

        return rv;
    }

    /**
     * Ignored unless the screen is on; any queued redraw (message 3) is removed first, so at most
     * one is waiting.
     */
    protected final void requestRefresh()
    {
        if (status == WidgetState.SCREEN_ON) {
            if (handler.hasMessages(3)) {
                handler.removeMessages(3);
            }

            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Sends the daily active count at most once per date string, only after 3 o'clock, while
     * online and the screen is not off.
     */
    protected final void saveActiveUuid()
    {
        // アクティブユーザー取得用の日時データの保存
        if ((status != WidgetState.SCREEN_OFF)
            && !TextUtils.isEmpty(dateString)
            && cache.isOnline()) {
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            // Example: with dateString "3/5" and activeUuid "3/4", nothing is sent at hour 2; at
            // hour 3 the count is sent and "3/5" is saved.
            if (!dateString.equals(activeUuid)
                && (hourOfDay >= 3)) {
                String tag = FirstRunTagHelper.getTag(getApplicationContext());
                String url = prefs.buildDailyCountUrl(tag);
                prefs.sendCountAsync(url);

                activeUuid = dateString;
                // This local PreferenceStore hides the CountTracker field of the same name for the
                // rest of the block.
                PreferenceStore prefs
                    = new PreferenceStore(getApplicationContext());
                prefs.putStringAndSync(
                        "date_activeuu",
                        dateString, false);
            }
        }
    }

    /**
     * 日付が変わっていたら今日の運勢を読み込む
     */
    protected final void checkFortuneDate()
    {
        // Compares year and day-of-year, so a year change is caught even when the day number
        // repeats, such as day 365 then day 1; calendar must have been set by updateDateViews.
        boolean dateChanged = (calendar.get(Calendar.YEAR)
                != lastUpdateCalendar.get(Calendar.YEAR))
            || (calendar.get(Calendar.DAY_OF_YEAR)
                != lastUpdateCalendar.get(Calendar.DAY_OF_YEAR));

        // The fortune is reloaded only when a URL is set and the screen is not off.
        if ((status != WidgetState.SCREEN_OFF)
            && rawData.containsKey("fortune")
            && dateChanged) {
            loadFortune();
        }
    }

}
