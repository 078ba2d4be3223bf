/*
 * Builds the forecast request from the saved weather location and judges freshness against
 * WeatherUtil's expiry base. The constructor clears the shared background flag on
 * WeatherNotificationListener, so store changes after a foreground job skip the notification
 * check.
 */
package jp.co.weltalin.android.toptab.pim.service.job;

import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.pim.receiver.WeatherNotificationListener;
import jp.co.weltalin.android.toptab.pim.util.WeatherUtil;
import jp.co.weltalin.android.yjtop.utils.YJAWeatherDataHelper;
import jp.co.weltalin.android.yjtop2.model.WeatherSettingArticle;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.service.job.JobWeather;

public class ToptabJobWeather extends JobWeather {

    private static final String TAG = ToptabJobWeather.class.getSimpleName();

    public ToptabJobWeather(List ids, String path) {
        super(ids, path);
        
        WeatherNotificationListener.getInstance().setInBackground(false);
    }

    /**
     * Scans section ids in order and stops at the first deciding one: a cache time in the future
     * gives false, a cache time newer than calcExpireTime(now) gives true, and an older one moves
     * on to the next id. If no id decides, including with an empty id list, the result is false.
     */
    protected boolean checkOverTime() {

        boolean isBgTask = false;

        Iterator iterator = sectionIds.iterator();
        while (iterator.hasNext()) {
            int id = (Integer)iterator.next();
            long cTime = sPref.getDataCacheTime(id);
            // The current time is read again for each id.
            long diffBase = System.currentTimeMillis();
            long deltaTime = diffBase - cTime;
            if (deltaTime < 0) { // 端末時間が変更されている場合
                isBgTask = false;
                break;
            } else if (WeatherUtil.calcExpireTime(diffBase) < cTime) {
                // cacheTimeが期限基準より新しい場合
                isBgTask = true;
                break;
            }
        }

        return isBgTask;
    }

    protected String getUrl() {

        String appid = "YOUR_APP_ID";
        String strUrl = "https://ups.yahooapis.jp/Weather/V1/forecastByGPS?appid="+appid;

        double lat, lon, t_lat, t_lon;

        WeatherSettingArticle settingArticle = WeatherProvider.getWeatherSetting();
        lat = settingArticle.lat;
        lon = settingArticle.lon;

        // 世界測地系 -> 日本測地系
        t_lat = YJAWeatherDataHelper.wgs2tkyLat(lat, lon);
        t_lon = YJAWeatherDataHelper.wgs2tkyLon(lat, lon);

        // 文字列に変換
        String strLat = YJAWeatherDataHelper.coordinateToSecond(t_lat);
        String strLon = YJAWeatherDataHelper.coordinateToSecond(t_lon);

        // The converted seconds strings go into the query as they are, without URL encoding.
        strUrl += String.format("&lat=%s&lon=%s",strLat, strLon);

        return strUrl;
    }
}
