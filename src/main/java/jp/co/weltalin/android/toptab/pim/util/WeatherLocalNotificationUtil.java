/*
 * Schedules and posts a daily local weather notification. startNotification, when the preference
 * is on, registers two daily repeating RTC_WAKEUP alarms that broadcast to YJABroadcastReceiver:
 * one at the per-user fetch time kept in preferences and one at 22:00. stopNotification cancels
 * both by rebuilding the same PendingIntents. notifyWeather reads tomorrow's article and maps its
 * telop through the two static tables to a Weather holding a summary and an icon. It then builds a
 * title and posts notification 10001, which opens the article URL in BrowserActivity; on Fridays
 * any recognised telop is notified, on other days only bad weather.
 */
package jp.co.weltalin.android.toptab.pim.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJABroadcastReceiver;
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.model.WeatherArticle;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.utils.VibrationUtil;

public class WeatherLocalNotificationUtil {

    @SuppressWarnings("unused")
    private static final String TAG = WeatherLocalNotificationUtil.class.getSimpleName();

    /**
     * 天気通知情報取得のタイミングをばらける秒数
     */
    private static final int FETCH_TIME_SEC = 79140;

    /**
     * Maps exact telop strings to Weather; its 曇 and 晴 entries are also the substring fallbacks in
     * findAllWeather. The maps are raw-typed, so every lookup casts.
     */
    private static Map sFineWeatherMap = new HashMap();
    /**
     * findAllWeather checks this table after sFineWeatherMap, and findBadWeather checks only this
     * table; its 雨, 雷 and 雪 entries serve as substring fallbacks in both.
     */
    private static Map sBadWeatherMap = new HashMap();
    static {
        sFineWeatherMap.put("曇時々晴",  new Weather("晴",2130837727));
        sFineWeatherMap.put("曇後晴", new Weather("晴",2130837726));

        sFineWeatherMap.put("晴時々曇", new Weather("晴",2130837741));
        sFineWeatherMap.put("晴後曇",  new Weather("晴",2130837740));
        sFineWeatherMap.put("曇", new Weather("曇",2130837725));

        sFineWeatherMap.put("晴", new Weather("晴",2130837739));

        sBadWeatherMap.put("雨", new Weather("雨",2130837728));
        sBadWeatherMap.put("雪", new Weather("雪",2130837734));
        sBadWeatherMap.put("雷", new Weather("雷",2130837742));

        sBadWeatherMap.put("雨後雪", new Weather("雨、雪",2130837729));
        sBadWeatherMap.put("雨後雷", new Weather("雨、雷",2130837731));
        sBadWeatherMap.put("雨時々雪", new Weather("雨、雪",2130837730));
        sBadWeatherMap.put("雨時々雷", new Weather("雨、雷",2130837732));

        sBadWeatherMap.put("雪後雨", new Weather("雪、雨",2130837735));
        sBadWeatherMap.put("雪後雷", new Weather("雪、雷",2130837737));
        sBadWeatherMap.put("雪時々雨", new Weather("雪、雨",2130837736));
        sBadWeatherMap.put("雪時々雷", new Weather("雪、雷",2130837738));

        sBadWeatherMap.put("暴風雨", new Weather("暴風雨",2130837733));
        sBadWeatherMap.put("暴風雪", new Weather("暴風雪",2130837724));
    }

    /**
     * summary is inserted into the weekday notification title; icon is the resource id decoded as
     * the notification's large icon.
     */
    static class Weather {
        public String summary;
        public int icon;

        Weather(String summary, int icon) {
            this.summary = summary;
            this.icon = icon;
        }
    }


    /**
     * Tries an exact match in the fine table, then in the bad table, then a substring fallback in
     * the order 雨, 雷, 雪, 曇, 晴, so rain wins over other symbols. For example "晴一時雨" is in neither
     * table, contains 雨 and yields the 雨 entry. A null result makes notifyWeather post nothing.
     */
    private static Weather findAllWeather(String telop) {
        if(telop == null)return null;

         Weather result = null;
         result = (Weather) sFineWeatherMap.get(telop);

         if(result == null){
             result = (Weather) sBadWeatherMap.get(telop);

             if(result == null){
                 if(telop.contains("雨")){
                     result = (Weather) sBadWeatherMap.get("雨");
                 }else if(telop.contains("雷")){
                     result = (Weather) sBadWeatherMap.get("雷");
                 }else if(telop.contains("雪")){
                     result = (Weather) sBadWeatherMap.get("雪");
                 }else if(telop.contains("曇")){
                     result = (Weather) sFineWeatherMap.get("曇");
                 }else if(telop.contains("晴")){
                     result = (Weather) sFineWeatherMap.get("晴");
                 }
             }
         }

        return result;
    }

    /**
     * Same lookup limited to bad weather: "曇後晴" gives null, while "曇時々雨" falls back to the 雨 entry
     * through the substring check, so on weekdays only rain, thunder, snow or storm entries can
     * notify.
     */
    private static Weather findBadWeather(String telop) {
        if(telop == null)return null;

         Weather result = null;
             result = (Weather) sBadWeatherMap.get(telop);

             if(result == null){
                 if(telop.contains("雨")){
                     result = (Weather) sBadWeatherMap.get("雨");
                 }else if(telop.contains("雷")){
                     result = (Weather) sBadWeatherMap.get("雷");
                 }else if(telop.contains("雪")){
                     result = (Weather) sBadWeatherMap.get("雪");
                 }
             }

        return result;
    }

    /**
     * Does nothing while the preference is off; each start method cancels its PendingIntent before
     * setting it, so calling this again replaces the alarms rather than adding more.
     */
    public static void startNotification() {
        boolean isEnable =
            YJASharedPreferencesHelper.getInstance().isLocalNotificationWeatherEnabled();
        if(isEnable){
            startFetchWeatherAlarm();
            startNotifyAlarm();
        }
    }

    /**
     * Cancels both alarms whatever the preference says; the cancel matches because each
     * PendingIntent is rebuilt with the same receiver, action and request code 0.
     */
    public static void stopNotification() {
        stopFetchWeatherAlarm();
        stopNotifyAlarm();
    }

    private static void startFetchWeatherAlarm() {

        Context app = YJAApplication.getAppContext();
        PendingIntent pIntent = createFetchPendingIntent(app);

        YJASharedPreferencesHelper pref = YJASharedPreferencesHelper.getInstance();

        // A negative value means no fetch time was stored yet, and then no fetch alarm is set;
        // WeatherUtil.updateWeatherNotification stores one from makeFetchTime before calling
        // startNotification.
        int fetchTimeSec = pref.getLocalNotificationWeatherFetchTime();
        if(fetchTimeSec >= 0) {
            //取得時刻呼び出し
            Calendar c = Calendar.getInstance();
            // Splits seconds of the day into hour, minute and second on today's date: 45296 gives
            // 12:34:56. Milliseconds stay as Calendar.getInstance() left them.
            c.set(Calendar.HOUR_OF_DAY, fetchTimeSec / 3600);
            c.set(Calendar.MINUTE, (fetchTimeSec % 3600) / 60);
            c.set(Calendar.SECOND, (fetchTimeSec % 60));
            long startTime = c.getTimeInMillis();
            // If that time has already passed today, the first trigger moves to tomorrow, because
            // a past trigger time would make the repeating alarm fire at once.
            if(startTime < System.currentTimeMillis()) {
                c.add(Calendar.DATE, 1);
                startTime = c.getTimeInMillis();
            }
            YjTopAlarmManager yjAlarmManager = new YjTopAlarmManager(app);
            yjAlarmManager.cancel(pIntent);
            yjAlarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pIntent);
        }
    }

    private static void stopFetchWeatherAlarm() {
        Context app = YJAApplication.getAppContext();
        PendingIntent pi = createFetchPendingIntent(app);
        YjTopAlarmManager yjAlarmManager = new YjTopAlarmManager(app);
        yjAlarmManager.cancel(pi);
    }

    /**
     * Both this and createNotifyPendingIntent use request code 0 and FLAG_UPDATE_CURRENT; only
     * their different actions keep the two alarms apart.
     */
    private static PendingIntent createFetchPendingIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), YJABroadcastReceiver.class);
        intent.setAction("jp.co.weltalin.android.yjtop.ACTION_REFRESH_WEATHER");
        return PendingIntent.getBroadcast(context,
            0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns a value uniform in [0, FETCH_TIME_SEC), a time of day from 00:00:00 to 21:58:59,
     * which the caller stores once per user to spread fetches.
     */
    public static int makeFetchTime() {
        Random r = new Random();
        return r.nextInt(FETCH_TIME_SEC);
    }

    /**
     * Fires daily at 22:00:00 local time; as with the fetch alarm, calling after 22:00 pushes the
     * first run to tomorrow.
     */
    private static void startNotifyAlarm() {

        Context app = YJAApplication.getAppContext();
        PendingIntent pIntent = createNotifyPendingIntent(app);

        //通知時刻 22:00呼び出し
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 22);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long firstTime =  c.getTimeInMillis();
        if(firstTime < System.currentTimeMillis()){
            c.add(Calendar.DATE, 1);
            firstTime =  c.getTimeInMillis();
        }

        YjTopAlarmManager yjAlarmManager = new YjTopAlarmManager(app);
        yjAlarmManager.cancel(pIntent);
        yjAlarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, pIntent);
    }


    private static void stopNotifyAlarm() {
        Context app = YJAApplication.getAppContext();
        PendingIntent pi = createNotifyPendingIntent(app);
        YjTopAlarmManager yjAlarmManager = new YjTopAlarmManager(app);
        yjAlarmManager.cancel(pi);
    }


    /**
     * Returns silently when no location is set, when tomorrow's article or its telop is missing,
     * or when the telop maps to no Weather.
     */
    public static void notifyWeather() {

        if(WeatherUtil.hasSetting()){
            WeatherArticle article = WeatherProvider.getTomorrowWeatherArticle();
            if (article != null && article.telop != null) {

                YJASharedPreferencesHelper pref =
                    YJASharedPreferencesHelper.getInstance();
                Context app = YJAApplication.getAppContext();
                Resources res = app.getResources();

                // 金曜の通知は翌日（週末）の天気をすべて通知する
                Calendar c = Calendar.getInstance();
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                // Only Friday counts. The flag switches both the lookup (findAllWeather instead of
                // findBadWeather) and the title, whose weekend form carries no summary.
                boolean isWeekend = dayOfWeek == Calendar.FRIDAY;

                // Null when areaName has no full-width parentheses; both title branches then leave
                // out the 【…】 prefix.
                String mainArea =  extractMainArea(article.areaName);

                String contentTitle;
                int resIcon;

                if(isWeekend){
                    Weather weather =  findAllWeather(article.telop);
                    if(weather == null){
                        return;
                    }
                    contentTitle = createNotificationWeekendTitle(app, mainArea);
                    resIcon = weather.icon;

                }else{
                    Weather weather =  findBadWeather(article.telop);
                    if(weather == null){
                        return;
                    }
                    String area;
                    // For example, areaName "A（B）" gives mainArea "B" and prefix "【B】".
                    if(TextUtils.isEmpty(mainArea)){
                        area = "";
                    }else{
                        area = "【" + mainArea + "】";
                    }
                    contentTitle = createNotificationTitle(app, area, weather.summary);
                    resIcon = weather.icon;
                }

                // The title doubles as ticker text and the matched icon becomes the large icon.
                // Because the id is fixed, each new notification replaces the previous one rather
                // than stacking.
                sendNotification(
                    app,
                    2130837948,
                    contentTitle,
                    resIcon,
                    contentTitle,
                    res.getString(2131231393),
                    pref.isVibrationEnable(),
                    Notification.FLAG_AUTO_CANCEL,
                    createLaunchBrowserPendingIntent(app, article.url),
                    10001
                );
            }
        }
    }


    /**
     * Of flags, only the FLAG_AUTO_CANCEL bit is read.
     */
    private static final void sendNotification(
        Context context,
        int smallIcon,
        String tickerText,
        int largeIcon,
        String contentTitle,
        String contentText,
        boolean vibrateEnabled,
        int flags,
        PendingIntent contentIntent,
        int notificationId
    ) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (( flags & Notification.FLAG_AUTO_CANCEL ) != 0) {
            builder.setAutoCancel(true);
        }

        if (vibrateEnabled) {
            builder.setVibrate(VibrationUtil.DEFAULT_VIBRATE_PATTERN);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

        builder.setContentIntent(contentIntent);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(tickerText);
        builder.setSmallIcon(smallIcon);

        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown updates that notification in place.
        manager.notify(notificationId, notification);
    }

    private static PendingIntent createNotifyPendingIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), YJABroadcastReceiver.class);
        intent.setAction("jp.co.weltalin.android.yjtop.ACTION_LOCAL_NOTIFICATION_WEATHER");
        return  PendingIntent.getBroadcast(context,
            0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the article URL in BrowserActivity in a new task; the extra records this class name as
     * the launcher.
     */
    private static PendingIntent createLaunchBrowserPendingIntent(Context context, String url) {

        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("jp.co.weltalin.android.yjtop.EXTRA_START_BROWSER_PACKAGE", WeatherLocalNotificationUtil.class.getName());
        intent.setData(Uri.parse(url));
        return PendingIntent.getActivity(context,
            0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private static String createNotificationTitle(Context context, String area, String summary){
        Resources res = context.getResources();
        // area is already bracketed or empty; the format string receives the summary, for example
        // "雨、雪".
        return area + String.format(res.getString(2131231394),summary);
    }

    /**
     * Unlike createNotificationTitle, which is given a finished prefix, this brackets the area
     * itself; the fixed resource string carries no weather summary.
     */
    private static String createNotificationWeekendTitle(Context context, String area){
        Resources res = context.getResources();
        String areaStr = "";

        if(!TextUtils.isEmpty(area)){
            areaStr = "【" + area + "】";
        }

        return areaStr + res.getString(2131231395);
    }


    /**
     * Returns the text between the first full-width （ and the first ）, so "A（B）" gives "B". It
     * returns null when either is missing, when ） comes before （, or when nothing lies between
     * them (from + 1 < to fails).
     */
    private static String extractMainArea(String areaName) {
        String area = null;
        int from = areaName.indexOf("（");
        int to = areaName.indexOf("）");

        if (0 <= from && from + 1 < to) {
            area = (String) areaName.subSequence(from + 1, to);
        }
        return area;
    }

}
