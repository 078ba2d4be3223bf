/*
 * Runs widget updates on the IntentService worker thread. Each request carries an action, a
 * strategy index and widget ids; the index selects one entry of STRATEGIES, and requests with a
 * wrong action, no index, an out-of-range index or no ids are dropped. For the long, short and
 * topics-next strategies it first reports an ad page-view count once per calendar day, from 3
 * o'clock on, using a timestamp kept in shared preferences. It then calls the chosen strategy's
 * update with the context, the AppWidgetManager and the ids.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Calendar;

import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

/**
 * Widgetのデータを更新するService
 *
 */
public class YJAWgtIntentService extends IntentService {
    /**
     * Hour of day from which a new day's ad count may be sent.
     */
    private static final int RESET_AD_TIME = 3;
    static final int TYPE_UPDATE_STRATEGY_LONG = 0;
    static final int TYPE_UPDATE_STRATEGY_SHORT = 1;
    static final int TYPE_UPDATE_STRATEGY_TOPICS_NEXT = 2;
    static final int TYPE_UPDATE_STRATEGY_TOPICS_PREV = 3;
    static final int TYPE_UPDATE_STRATEGY_LONG_RELOAD = 4;
    static final int TYPE_UPDATE_STRATEGY_LONG_ERROR = 5;
    static final int TYPE_UPDATE_STRATEGY_SHORT_ERROR = 6;
    static final int TYPE_UPDATE_STRATEGY_TOPICS_ERROR = 7;

    /**
     * Array positions must match the TYPE_UPDATE_STRATEGY constants above, since the incoming
     * index is used directly.
     */
    private final YJAWgtUpdateStrategy[] STRATEGIES =
            new YJAWgtUpdateStrategy[] {
            //0
            new YJAWgtLongReceiver.YJAWgtLongUpdateStrategy(),
            //1
            new YJAWgtShortReceiver.YJAWgtShortUpdateStrategy(),
            //2
            new YJAWgtTopicsReceiver.YJAWgtTopicsNextUpdateStrategy(),
            //3
            new YJAWgtTopicsReceiver.YJAWgtTopicsPrevUpdateStrategy(),
            //4
            new YJAWgtLongReceiver.YJAWgtLongReloadStrategy(),
            //5
            new YJAWgtLongReceiver.YJAWgtLongErrorStrategy(),
            //6
            new YJAWgtShortReceiver.YJAWgtShortErrorStrategy(),
            //7
            new YJAWgtTopicsReceiver.YJAWgtTopicsErrorStrategy(),
    };

    public YJAWgtIntentService() {
        super("widget_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intentがないときはスキップ
        if(intent != null){
            // 10 is Android's background thread priority, which keeps widget updates from
            // competing with the foreground UI.
            android.os.Process.setThreadPriority(10);

            // 渡された更新タイプを取得
            String action = intent.getAction();
            YJAWgtUpdateStrategy stg = null;
            int index = intent.getIntExtra("EXTRA_UPDATE_STRATEGY", -1);
            if ("jp.co.weltalin.android.yjtop.ACTION_WGT_UPDATE_STRATEGY".equals(action) && index != -1) {
                try {
                    // An index outside 0 to 7 throws here; the exception is swallowed, stg stays
                    // null and the request is ignored.
                    stg = STRATEGIES[index];
                } catch (Exception ignore) {
                }
            }

            if(stg != null){
                Context context = getApplicationContext();
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);

                int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (ids != null) {
                    YJASharedPreferencesHelper prefMgr = YJASharedPreferencesHelper.getInstance();
                    long currentTime = System.currentTimeMillis();
                    Calendar nowCalendar = Calendar.getInstance();
                    nowCalendar.setTimeInMillis(currentTime);
                    // Only these three strategies count a page view; the reload, previous-topic
                    // and error strategies update without one.
                    switch (index) {
                        // TODO : enumで管理した方がよいかも
                        case TYPE_UPDATE_STRATEGY_LONG:
                            // ad sdk call count
                            if(isAdSend(nowCalendar, prefMgr.getWidgetLongAdCheckTime())){
                                YJAAdSdkUtil.sendPvCount("YOUR_WIDGET_LONG_AD_UNIT_ID");
                                // The time is stored only after a send, so the next day's check
                                // compares against this send time.
                                prefMgr.setWidgetLongAdCheckTime(currentTime);
                            }
                            break;
                        case TYPE_UPDATE_STRATEGY_SHORT:
                            // ad sdk call count
                            if(isAdSend(nowCalendar, prefMgr.getWidgetShortAdCheckTime())){
                                YJAAdSdkUtil.sendPvCount("YOUR_WIDGET_SHORT_AD_UNIT_ID");
                                prefMgr.setWidgetShortAdCheckTime(currentTime);
                            }
                            break;
                        case TYPE_UPDATE_STRATEGY_TOPICS_NEXT:
                            // ad sdk call count
                            if(isAdSend(nowCalendar, prefMgr.getWidgetTopicsAdCheckTime())){
                                YJAAdSdkUtil.sendPvCount("YOUR_WIDGET_TOPICS_AD_UNIT_ID");
                                prefMgr.setWidgetTopicsAdCheckTime(currentTime);
                            }
                            break;
                        default:
                            break;
                    }

                    // Runs whether or not an ad count was sent.
                    stg.update(context, mgr, ids);
                }
            }
        }
    }

    /**
     * Returns true on the first call, when the stored time is 0, regardless of network or screen.
     * Otherwise it requires the network to be available and the screen to be on, a stored year,
     * month or day-of-month field smaller than the current one, and a current hour of at least
     * RESET_AD_TIME. Example: stored 1 Jan 22:00 and now 2 Jan 02:30 gives false because 2 < 3; at
     * 03:10 the same day it gives true.
     */
    private boolean isAdSend(Calendar nowCalendar, long prefTime) {
        boolean adSend = false;
        // 初回は必ず呼ぶ
        if(prefTime == 0){
            adSend = true;
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (YHttpClient.isNetworkAvailable(getApplicationContext()) && 
                    powerManager.isScreenOn()){
                // 前回取得時と年月日が異なるかチェック
                Calendar prefCalendar = Calendar.getInstance();
                prefCalendar.setTimeInMillis(prefTime);
                if(prefCalendar.get(Calendar.YEAR) < nowCalendar.get(Calendar.YEAR)
                    || prefCalendar.get(Calendar.MONTH) < nowCalendar.get(Calendar.MONTH)
                    || prefCalendar.get(Calendar.DATE) < nowCalendar.get(Calendar.DATE)){
                    // 3時以降のみ送信する
                    if(nowCalendar.get(Calendar.HOUR_OF_DAY) >= RESET_AD_TIME){
                        adSend = true;
                    }
                }
            }
        }
        return adSend;
    }
}
