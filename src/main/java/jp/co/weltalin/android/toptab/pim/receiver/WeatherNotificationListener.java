/*
 * Listens for data store changes and, only while the background flag is set, checks tomorrow's
 * forecast text and sends a scheduled local notification when it mentions rain, snow or thunder.
 * There is one shared instance whose flag the weather job constructors set, so the most recently
 * constructed job decides how the next change is handled.
 */
package jp.co.weltalin.android.toptab.pim.receiver;

import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.WeatherArticle;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;

public class WeatherNotificationListener implements DataStoreReceiver.OnStoreChangeListener {

    private static final WeatherNotificationListener sListener = new WeatherNotificationListener();
    /**
     * Not tied to a store id: while true, onStoreChange reacts to any id.
     */
    private boolean isBackgroundTask = false;

    private WeatherNotificationListener() {}

    public static WeatherNotificationListener getInstance() {
        return sListener;
    }

    @Override
    public void onStoreStartUpdate(int id) {
    }

    @Override
    public void onStoreChange(int id) {
        if (isBackgroundTask) {
            // タスク完了通知
            WeatherArticle article = WeatherProvider.getTomorrowWeatherArticle();
            // A missing article or telop ends the check without notifying.
            if (article != null && article.telop != null) {
                String telop = article.telop;
                // Each kanji is matched anywhere in the text, so a forecast that contains one of
                // them only in part still triggers.
                if (telop.contains("雨") || telop.contains("雪") || telop.contains("雷")) {
                    YJASrdService.sendRdsigLocalNotificationWeatherScheduled();
                }
            }
        }
    }

    @Override
    public void onStoreFailed(int id, ErrorModel err) {
    }

    public void setInBackground(boolean state) {
        isBackgroundTask = state;
    }
}
