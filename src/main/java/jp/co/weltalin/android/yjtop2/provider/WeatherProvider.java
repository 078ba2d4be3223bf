/*
 * Keeps today's forecast, tomorrow's forecast and the weather location setting as shared static
 * objects, and persists each of them to preferences. The forecast setters update the in-memory
 * article under its lock, then store all eight values as one tab-joined string. loadWeatherArticle
 * splits those strings back by position, and loadWeatherSetting restores the location, preferring
 * the auto-backup copy when it looks complete. clearWeatherAll resets the location, its
 * preferences and both forecasts. The getters return the live objects, so a later set, load or
 * clear changes what earlier callers hold.
 */
package jp.co.weltalin.android.yjtop2.provider;

import jp.co.weltalin.android.toptab.autobackup.AutoBackupPreferenceHelper;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJAWeatherDataHelper;
import jp.co.weltalin.android.yjtop2.model.WeatherArticle;
import jp.co.weltalin.android.yjtop2.model.WeatherSettingArticle;

public class WeatherProvider {

    private static final String TAG = WeatherProvider.class.getSimpleName();

    private static final WeatherArticle sWeatherArticle = new WeatherArticle();

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    /**
     * Location setting. Every setter, the loader and the clear method lock on this object while
     * they change its fields.
     */
    private static final WeatherSettingArticle mWeatherSettingArticle = new WeatherSettingArticle();

    private static final WeatherArticle sTomorrowWeatherArticle = new WeatherArticle();

    public static WeatherArticle getWeatherArticle() {
        return sWeatherArticle;
    }

    /**
     * Stores today's forecast. The persisted layout is area, url, forecast date, telop, image,
     * min, max, precipitation, at indexes 0 to 7, and loadWeatherArticle reads it back by those
     * indexes. The forecast date is only persisted and is not kept in memory. The raw image value
     * is what gets saved, while memory holds the result of modifyIconUrl, so a reload applies
     * modifyIconUrl again to the raw value.
     */
    public static void setWeatherArticle(String today, String todayUrl, String todayFcstdate,
            String todayTelop, String todayImage, String todayTempMin, String todayTempMax,
            String todayPrecipMax) {
        synchronized (sWeatherArticle) {
            sWeatherArticle.iconUrl = YJAWeatherDataHelper.modifyIconUrl(todayImage);
            sWeatherArticle.tempMin = todayTempMin;
            sWeatherArticle.tempMax = todayTempMax;
            sWeatherArticle.precipMax = todayPrecipMax;
            sWeatherArticle.url = todayUrl;
            sWeatherArticle.areaName = today;
            sWeatherArticle.telop = todayTelop;
        }
        // String concatenation turns a null argument into the text "null" in the stored record,
        // and a later load would read that text back.
        sPref.setWeatherData(today + "\t" + todayUrl + "\t" + todayFcstdate + "\t" + todayTelop
                + "\t" + todayImage + "\t" + todayTempMin + "\t" + todayTempMax + "\t"
                + todayPrecipMax);
    }

    public static WeatherSettingArticle getWeatherSetting() {
        // Returns the shared object itself, so later setter, load or clear calls change what the
        // caller holds.
        synchronized (mWeatherSettingArticle) {
            return mWeatherSettingArticle;
        }
    }

    /**
     * Updates the location in memory, then passes it with initType to preferences. The
     * five-argument overload does the same and also passes a mode.
     */
    public static void setWeatherSetting(String address, double lat, double lng, String initType) {
        synchronized (mWeatherSettingArticle) {
            mWeatherSettingArticle.lat = lat;
            mWeatherSettingArticle.lon = lng;
            mWeatherSettingArticle.address = address;
        }
        sPref.setWeatherSetting(address, lat, lng, initType);
    }

    /**
     * Returns the location to 0.0 and 0.0 with a null address and resets its preferences through
     * setWeatherSettingInit. It then nulls every field of both forecast objects, without taking
     * their locks.
     */
    public static void clearWeatherAll() {
        // setting clear
        synchronized (mWeatherSettingArticle) {
            mWeatherSettingArticle.lat = 0.0;
            mWeatherSettingArticle.lon = 0.0;
            mWeatherSettingArticle.address = null;
        }
        // sharedPreferences clear
        sPref.setWeatherSettingInit();
        // today weather clear
        sWeatherArticle.iconUrl = null;
        sWeatherArticle.precipMax = null;
        sWeatherArticle.tempMax = null;
        sWeatherArticle.tempMin = null;
        sWeatherArticle.url = null;
        sWeatherArticle.areaName = null;
        sWeatherArticle.telop = null;
        // tomorrow weather clear
        sTomorrowWeatherArticle.iconUrl = null;
        sTomorrowWeatherArticle.precipMax = null;
        sTomorrowWeatherArticle.tempMax = null;
        sTomorrowWeatherArticle.tempMin = null;
        sTomorrowWeatherArticle.url = null;
        sTomorrowWeatherArticle.areaName = null;
        sTomorrowWeatherArticle.telop = null;
    }

    public static void loadWeatherSetting() {
        synchronized (mWeatherSettingArticle) {
            // The auto-backup helper reads a location stored under this app's preference file
            // name.
            AutoBackupPreferenceHelper helper = new AutoBackupPreferenceHelper(
                    YJAApplication.getAppContext());
            // IDを取得するためにプリファレンスの名称を取得
            String preferenceName = sPref.getSharedPreferenceName();

            String address = helper.getWeatherAddress(preferenceName);
            double longitude = helper.getWeatherLongitude(preferenceName);
            double latitude = helper.getWeatherLatitude(preferenceName);
            // Extensionに保存されている場合はそちらを優先
            if (address != null && (int) latitude != 0 && (int) longitude != 0) {
                // Extensionから代入
                mWeatherSettingArticle.lat = latitude;
                mWeatherSettingArticle.lon = longitude;
                mWeatherSettingArticle.address = address;

            } else {
                // Falls back to the main preferences when the backup has no address, or when
                // either coordinate truncates to 0 as an int. For example, latitude 35.6 and
                // longitude 139.7 take the backup branch, but a latitude of 0.4 casts to 0 and
                // ends up here.
                mWeatherSettingArticle.lat = sPref.getWeatherLatitude();
                mWeatherSettingArticle.lon = sPref.getWeatherLongitude();
                mWeatherSettingArticle.address = sPref.getWeatherAddress();
            }

        }
    }

    /**
     * Restores both forecasts from their tab-joined preference strings. When a string is missing,
     * every field of that forecast is set to null.
     */
    public static void loadWeatherArticle() {
        // 今日の天気の保存データの読み出し
        String stringToday = sPref.getWeatherData();
        if (stringToday == null) {
            sWeatherArticle.iconUrl = null;
            sWeatherArticle.precipMax = null;
            sWeatherArticle.tempMax = null;
            sWeatherArticle.tempMin = null;
            sWeatherArticle.url = null;
            sWeatherArticle.areaName = null;
            sWeatherArticle.telop = null;
        } else {
            // データを分解
            String[] listTodayWeather = stringToday.split("\t", -1);
            // 今日の天気データをセット
            sWeatherArticle.iconUrl = YJAWeatherDataHelper.modifyIconUrl(listTodayWeather[4]);
            // The split above uses a limit of -1, which keeps trailing empty fields. So a record
            // saved with an empty precipitation value still yields 8 entries, and index 7 is "".
            // Index 2, the forecast date, is not read back.
            sWeatherArticle.tempMin = listTodayWeather[5];
            sWeatherArticle.tempMax = listTodayWeather[6];
            sWeatherArticle.precipMax = listTodayWeather[7];
            sWeatherArticle.url = listTodayWeather[1];
            sWeatherArticle.areaName = listTodayWeather[0];
            sWeatherArticle.telop = listTodayWeather[3];
        }

        // 明日の天気の保存データの読み出し
        String stringTomorrow = sPref.getTomorrowWeatherData();
        // Tomorrow's string uses the same eight-field layout as today's, under its own preference
        // key.
        if (stringTomorrow == null) {
            sTomorrowWeatherArticle.iconUrl = null;
            sTomorrowWeatherArticle.precipMax = null;
            sTomorrowWeatherArticle.tempMax = null;
            sTomorrowWeatherArticle.tempMin = null;
            sTomorrowWeatherArticle.url = null;
            sTomorrowWeatherArticle.areaName = null;
            sTomorrowWeatherArticle.telop = null;
        } else {
            // データを分解
            String[] listTodayWeather = stringTomorrow.split("\t", -1);
            // 明日の天気データをセット
            sTomorrowWeatherArticle.iconUrl = YJAWeatherDataHelper
                    .modifyIconUrl(listTodayWeather[4]);
            sTomorrowWeatherArticle.tempMin = listTodayWeather[5];
            sTomorrowWeatherArticle.tempMax = listTodayWeather[6];
            sTomorrowWeatherArticle.precipMax = listTodayWeather[7];
            sTomorrowWeatherArticle.url = listTodayWeather[1];
            sTomorrowWeatherArticle.areaName = listTodayWeather[0];
            sTomorrowWeatherArticle.telop = listTodayWeather[3];
        }

    }

    /**
     * Overload of setWeatherSetting that also hands a mode to preferences. The in-memory update is
     * the same.
     */
    public static void setWeatherSetting(String address, double lat, double lng, String initType,
            String mode) {
        synchronized (mWeatherSettingArticle) {
            mWeatherSettingArticle.lat = lat;
            mWeatherSettingArticle.lon = lng;
            mWeatherSettingArticle.address = address;
        }
        sPref.setWeatherSetting(address, lat, lng, initType, mode);
    }

    /**
     * Returns the live tomorrow object, which setTomorrowWeatherArticle, loadWeatherArticle and
     * clearWeatherAll all change in place.
     */
    public static WeatherArticle getTomorrowWeatherArticle() {
        return sTomorrowWeatherArticle;
    }

    /**
     * Same as setWeatherArticle but for tomorrow. It locks the tomorrow article and saves to the
     * tomorrow preference key in the same eight-field order.
     */
    public static void setTomorrowWeatherArticle(String tomorrow, String tomorrowUrl,
            String tomorrowFcstdate, String tomorrowTelop, String tomorrowImage,
            String tomorrowTempMin, String tomorrowTempMax, String tomorrowPrecipMax) {
        synchronized (sTomorrowWeatherArticle) {
            sTomorrowWeatherArticle.iconUrl = YJAWeatherDataHelper.modifyIconUrl(tomorrowImage);
            sTomorrowWeatherArticle.tempMin = tomorrowTempMin;
            sTomorrowWeatherArticle.tempMax = tomorrowTempMax;
            sTomorrowWeatherArticle.precipMax = tomorrowPrecipMax;
            sTomorrowWeatherArticle.url = tomorrowUrl;
            sTomorrowWeatherArticle.areaName = tomorrow;
            sTomorrowWeatherArticle.telop = tomorrowTelop;
        }
        sPref.setTomorrowWeatherData(tomorrow + "\t" + tomorrowUrl + "\t" + tomorrowFcstdate + "\t"
                + tomorrowTelop + "\t" + tomorrowImage + "\t" + tomorrowTempMin + "\t"
                + tomorrowTempMax + "\t" + tomorrowPrecipMax);
    }
}
